package com.sysavel.smartpower.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavel.smartpower.entity.BatteryEntity;

/**
 * A page of the main screen: it builds its view in setContentView and shows each new reading.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setContentView(inflater, container, savedInstanceState);
    }

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void activityNotifiDataChange(BatteryEntity batteryEntity);

    @Override
    public void onClick(View v) {
    }
}
