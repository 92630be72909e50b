/*
 * Fills a gauge screen from each battery update. It shows voltage and current read-outs inside two
 * square dial areas, a SeekBar used as a display-only thermometer, and text rows for temperature,
 * health, cycle count and charge status. onViewCreated looks up the views and sizes them from the
 * screen width, and activityNotifiDataChange writes into those views, ignoring a null update.
 */
package com.sysavel.smartpower.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.utils.LogHelper;

import com.sysavel.smartpower.utils.BaseUtil;

public class UTCFragment extends BaseFragment {

    private RelativeLayout layoutVoltage;
    private RelativeLayout layoutCurrent;
    private SeekBar mSeekBar;
    private TextView textVoltage;
    private TextView textCurrent;
    private TextView temp;
    private TextView health;
    private TextView battery;
    private TextView status;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        layoutVoltage = view.findViewById(R.id.layout_dialView1);
        layoutCurrent = view.findViewById(R.id.layout_dialView2);
        mSeekBar = view.findViewById(R.id.thermometer1);
        textVoltage = view.findViewById(R.id.text_voltage);
        textCurrent = view.findViewById(R.id.text_current);
        temp = view.findViewById(R.id.temp);
        health = view.findViewById(R.id.health);
        battery = view.findViewById(R.id.battery);
        status = view.findViewById(R.id.status);
        // Two square dials side by side after a dp50 margin. The cast applies before the / 2, so
        // 1080 px with dp50 at 150 px gives 930 / 2 = 465 px each.
        int wid = (int) (BaseUtil.getWindowMetrics(getActivity()).widthPixels - getResources().getDimension(R.dimen.dp50)) / 2;
        layoutVoltage.getLayoutParams().height = wid;
        layoutVoltage.getLayoutParams().width = wid;
        layoutCurrent.getLayoutParams().height = wid;
        layoutCurrent.getLayoutParams().width = wid;

        // Two text columns with three dp20 gaps: (1080 - 180) / 2 = 450 px when dp20 is 60 px.
        int textWid = (int) ((BaseUtil.getWindowMetrics(getActivity()).widthPixels - 3 * getResources().getDimension(R.dimen.dp20)) / 2);

        TextView temp_tips2 = view.findViewById(R.id.temp_tips2);
        temp_tips2.getLayoutParams().width = textWid;
        TextView health_tips = view.findViewById(R.id.health_tips);
        health_tips.getLayoutParams().width = textWid;
        TextView battery_tips = view.findViewById(R.id.battery_tips);
        battery_tips.getLayoutParams().width = textWid;
        TextView status_tips = view.findViewById(R.id.status_tips);
        status_tips.getLayoutParams().width = textWid;

        temp.getLayoutParams().width = textWid;
        battery.getLayoutParams().width = textWid;
        health.getLayoutParams().width = textWid;
        status.getLayoutParams().width = textWid;

        // Turns off clicks, enabling, selection and focus, so the bar only shows the temperature
        // and cannot be dragged.
        mSeekBar.setClickable(false);
        mSeekBar.setEnabled(false);
        mSeekBar.setSelected(false);
        mSeekBar.setFocusable(false);
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_utc, null);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        if (batteryEntity != null) {
            // Current is in thousandths of an amp, so ±20 is ±0.02 A; exactly 20 or -20 counts as
            // Standby.
            if (batteryEntity.getmCurrent() > 20)
                status.setText("Charging");
            else if (batteryEntity.getmCurrent() < -20)
                status.setText(" Discharging");
            else
                status.setText("Standby");
            // Health depends only on the cycle count: 2001 cycles shows "Good", and 2000 or fewer
            // shows "Perfect".
            if (batteryEntity.getmCycles() > 2000)
                health.setText("Good");
            else
                health.setText("Perfect");
            battery.setText(batteryEntity.getmCycles() + "");
            LogHelper.i("test", "dialView1===" + batteryEntity.getmVoltage() + "===" + ((float) batteryEntity.getmCurrent() / 100000.0 * 100.0));
            textVoltage.setText(String.format("%.1f", (float) batteryEntity.getmVoltage() / 1000.0));
            textCurrent.setText(String.format("%.1f", (float) batteryEntity.getmCurrent() / 1000.0));
            // Integer division truncates toward zero, so 2981 gives 25 and 2700 gives -3.
            // ProgressBar clamps a negative value to its minimum.
            mSeekBar.setProgress((batteryEntity.getmTemperature() - 2731) / 10);
            // Unlike NotifiFragment, which shows 0 below freezing, this prints any raw value above
            // zero, so 2700 shows -3℃.
            if (batteryEntity.getmTemperature() > 0)
                temp.setText((batteryEntity.getmTemperature() - 2731) / 10 + "℃");
        }
    }
}
