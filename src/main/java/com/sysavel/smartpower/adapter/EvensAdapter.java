/*
 * Shows each event string as one row of Android's built-in single-line text layout.
 */
package com.sysavel.smartpower.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The event lines of the events page, one text row each.
 */
public class EvensAdapter extends IBaseAdapter<String> {

    public EvensAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The built-in layout's root is a TextView, which the cast below needs; a recycled row
            // skips the inflate.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
