/*
 * Shows a battery summary: voltage, current and temperature text, a grid of battery details, and
 * eight status lamps that turn red or green from the bits of getmStatus. setContentView sizes the
 * views and wires the lamps, and updateLightStatus repaints everything from the stored
 * BatteryEntity. Updates from activityNotifiDataChange are stored and drawn only between
 * onViewCreated and onDestroyView, which viewCreate tracks. Tapping a lamp opens a centered tip
 * dialog that only its OK button closes.
 */
package com.sysavel.smartpower.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.adapter.BatteryAdapter;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.utils.SmartPowerUtil;

import com.sysavel.smartpower.utils.BaseUtil;

public class NotifiFragment extends BaseFragment {
    /**
     * Lamps in the lightingId order of initLightings; updateLightStatus writes bit i of getmStatus
     * to entry 7 - i.
     */
    private ImageView[] Lightings = new ImageView[8];
    private GridView gridView;
    private TextView amps;
    private TextView temp;
    private TextView Voltage_basic;
    /**
     * Holds the last update received while the view existed. It is kept when the view is
     * destroyed, so a recreated view is repainted from it in initLightings.
     */
    private BatteryEntity batteryEntity;
    /**
     * True only between onViewCreated and onDestroyView; activityNotifiDataChange drops updates
     * while it is false.
     */
    private boolean viewCreate = false;
    private Dialog dialog;

    private View.OnClickListener iconClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the lamp index set in initLightings(), 0 for HV through 7 for HTC, so
            // these cases follow the lightingId order.
            int pos = (int) v.getTag();
            switch (pos) {
                case 0:
                    showTips("High voltage");
                    break;
                case 1:
                    showTips("Low voltage");
                    break;
                case 2:
                    showTips("Overcurrent charge OCC");
                    break;
                case 3:
                    showTips("Overcurrent discharge OCD");
                    break;
                case 4:
                    showTips("Low temperature discharge LTD");
                    break;
                case 5:
                    showTips("Low temperature charge LTC");
                    break;
                case 6:
                    showTips("High temperature discharge HTD");
                    break;
                case 7:
                    showTips("High temperature charge HTC");
                    break;
            }
        }
    };

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifi, null);
        Voltage_basic = view.findViewById(R.id.Voltage_basic);
        amps = view.findViewById(R.id.amps);
        temp = view.findViewById(R.id.temp);
        // Three equal columns with four dp20 gaps: on a 1080 px screen where dp20 is 60 px, (1080
        // - 240) / 3 gives 280 px per text view.
        int textWid = (int) ((BaseUtil.getWindowMetrics(getActivity()).widthPixels - 4 * getResources().getDimension(R.dimen.dp20)) / 3);
        TextView voltage = view.findViewById(R.id.voltage);
        voltage.getLayoutParams().width = textWid;
        TextView amps_tips = view.findViewById(R.id.amps_tips);
        amps_tips.getLayoutParams().width = textWid;
        TextView temp_tips2 = view.findViewById(R.id.temp_tips2);
        temp_tips2.getLayoutParams().width = textWid;
        Voltage_basic.getLayoutParams().width = textWid;
        amps.getLayoutParams().width = textWid;
        temp.getLayoutParams().width = textWid;
        initLightings(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreate = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreate = false;
        dismissDialog();
    }

    private void initLightings(View view) {
        int[] lightingId = {R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC};
        gridView = view.findViewById(R.id.gv_batter);
        for (int i = 0; i < 8; i++) {
            Lightings[i] = view.findViewById(lightingId[i]);
            Lightings[i].setTag(i);
            Lightings[i].setOnClickListener(iconClick);
        }
        // Runs before viewCreate is set. On first creation batteryEntity is null and nothing is
        // drawn, but a recreated view shows the last stored values.
        updateLightStatus();

        // Minimum size follows screen width only: a 1080 px width gives at least 810 by 540 px.
        view.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels * 3 / 4);
        view.setMinimumHeight(BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2);
    }

    private void updateLightStatus() {
        if (batteryEntity != null) {
            if (gridView != null) {
                // A new adapter is built and set on every update, so the grid shows the data
                // parsed from the latest message.
                BatteryAdapter bAdapter = new BatteryAdapter(getActivity());
                bAdapter.setData(SmartPowerUtil.getBatteryInfo(batteryEntity.getMsg()));
                gridView.setAdapter(bAdapter);
            }
            // Raw temperature is in tenths of a degree above -273.1 °C: 2981 gives (2981 - 2731) /
            // 10.0 = 25.0, cast to 25. Readings at or below 2731 show "0".
            if (batteryEntity.getmTemperature() - 2731 > 0)
                temp.setText(String.format(getString(R.string.c), (int) ((batteryEntity.getmTemperature() - 2731) / 10.0)));
            else
                temp.setText("0");
            // Current and voltage are divided by 1000 and shown to one decimal: -1500 becomes
            // -1.5A and 12800 becomes 12.8V.
            amps.setText(String.format("%.1f", (float) batteryEntity.getmCurrent() / 1000.0) + "A");
            Voltage_basic.setText(String.format("%.1f", (float) batteryEntity.getmVoltage() / 1000.0) + "V");
            if (Lightings != null) {
                for (int i = 0; i < 8; i++) {
                    // Bit i maps to lamp 7 - i, so bit 0 lights HTC and bit 7 lights HV. A set bit
                    // shows red and a clear bit shows green.
                    if ((batteryEntity.getmStatus() & 1 << i) == 1 << i) {
                        if (Lightings[7 - i] != null)
                            Lightings[7 - i].setImageResource(R.drawable.red_light);
                    } else {
                        if (Lightings[7 - i] != null)
                            Lightings[7 - i].setImageResource(R.drawable.green_light);
                    }
                }
            }
        }
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        if (viewCreate) {
            // A null entity is stored too, but updateLightStatus then leaves the screen as it was.
            this.batteryEntity = batteryEntity;
            updateLightStatus();
        }
    }

    private void showTips(String msg) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_tips, null);//加载弹框的布局
        TextView tv = v.findViewById(R.id.tv_tips);
        Button btn = v.findViewById(R.id.btn_ok);
        tv.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button makes further taps on it do nothing while the dialog
                // closes.
                btn.setClickable(false);
                dismissDialog();
            }
        });
        // Each tip builds a new Dialog and replaces the field, so dismissDialog() reaches only the
        // most recently shown one.
        dialog = new Dialog(getContext(),
                R.style.Translucent_NoTitle);
        dialog.setContentView(v);//这行一定要写在前面
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        dialog.setCancelable(false);//点击外部不可dismiss
        dialog.show();
    }

    private void dismissDialog() {
        // Dismisses only a dialog that is still showing. onDestroyView also calls it, so a tip
        // does not stay up after the view is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
