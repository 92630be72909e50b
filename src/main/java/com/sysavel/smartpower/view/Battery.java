package com.sysavel.smartpower.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * One cell's level: setProgress takes the cell's mV, drawn against the min and max that the
 * layout gives it.
 */
public class Battery extends ProgressBar {

    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
