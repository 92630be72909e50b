/*
 * Shows a static page with one button that hands a shop web address to whichever app handles
 * ACTION_VIEW. Battery data updates are ignored.
 */
package com.sysavel.smartpower.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;

public class BuyFragment extends BaseFragment{
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy,null);
        // The fragment itself is the click listener, so taps reach onClick below.
        view.findViewById(R.id.tv_go_web).setOnClickListener(this);
        return view;
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_web:
                Uri uri = Uri.parse("http://www.shop.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws ActivityNotFoundException if no installed app can open the
                // address.
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
