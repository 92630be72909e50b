/*
 * Shows the connected battery's readings as a rotating soc dial plus current, voltage, capacity
 * and a charge-state label. A tap on a dot icon opens a chain of dialogs that can send a new name
 * over BLE. onViewCreated binds the views and sizes them from the screen width.
 * activityNotifiDataChange then refills them whenever a new BatteryEntity arrives, and does
 * nothing until the views are bound. The login dialog leads to either the rename dialog or an
 * error dialog, and the single dialog field points at the one most recently built.
 */
package com.sysavel.smartpower.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.constant.Constant;
import com.sysavel.smartpower.entity.BatteryEntity;

import smartpower.topband.lib_ble.BLEManager;
import com.sysavel.smartpower.utils.BaseUtil;

/**
 * 电池基本信息页面UI
 */

public class BasicInfoFragment extends BaseFragment {
    private ImageView roundProgressBar1;
    private TextView tv_soc;
    private TextView voltageBasic;
    private TextView capacity;
    private TextView amps;
    private TextView status;
    private ImageView dot;

    /**
     * showPasswdErrorDialog and showRenameDialog call dismissDialog before replacing this field;
     * showDialog replaces it without dismissing first.
     */
    private AlertDialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        roundProgressBar1 = view.findViewById(R.id.roundProgressBar1);
        tv_soc = view.findViewById(R.id.tv_soc);
        voltageBasic = view.findViewById(R.id.Voltage_basic);
        capacity = view.findViewById(R.id.capacity);
        amps = view.findViewById(R.id.amps);
        status = view.findViewById(R.id.status);

        dot = view.findViewById(R.id.iv_dot);
        dot.setOnClickListener(this);

        //重置一下view大小，与屏幕对应
        int wid = BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2;
        // Makes the dial square at half the screen width; for example, a 1080 px wide screen gives
        // 540 by 540.
        roundProgressBar1.getLayoutParams().width = wid;
        roundProgressBar1.getLayoutParams().height = wid;

        //设置soc padding
        int padding = (int) (wid * 0.70);
        // With wid 540, padding is 378, so the soc text gets a top padding of (int)(0.94*378) =
        // 355 px.
        tv_soc.setPadding(0, (int) (0.94 * padding), 0, 0);

        // For wid 540, this gives 59 px of inset on every side of the dial image.
        int padding2 = (int) (0.11 * wid);
        roundProgressBar1.setPadding(padding2, padding2,
                padding2, padding2);

        //计算文本长度
        int textWid = (int) ((BaseUtil.getWindowMetrics(getActivity()).widthPixels - 3 * (getResources().getDimension(R.dimen.dp20))) / 2);
        TextView amps_tips = view.findViewById(R.id.amps_tips);
        amps_tips.getLayoutParams().width = textWid;
        TextView capacity_tips = view.findViewById(R.id.capacity_tips);
        capacity_tips.getLayoutParams().width = textWid;
        TextView voltage = view.findViewById(R.id.voltage);
        voltage.getLayoutParams().width = textWid;

        TextView status_tips = view.findViewById(R.id.status_tips);
        status_tips.getLayoutParams().width = textWid;

        amps.getLayoutParams().width = textWid;
        voltageBasic.getLayoutParams().width = textWid;
        capacity.getLayoutParams().width = textWid;
        status.getLayoutParams().width = textWid;

    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root element's layout_ attributes in the
        // XML are not applied.
        return inflater.inflate(R.layout.fragment_basic_info, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the dot opens the login dialog; every click is still passed to the superclass
        // first.
        if (v == dot) {
            showDialog();
        }
    }

    private void showDialog() {
        // Declared final so the confirm listener can read the password field from this view after
        // the dialog has been built.
        final View loginview = LayoutInflater.from(getActivity()).inflate(R.layout.login, null);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Login dialog")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        EditText mEditText = loginview.findViewById(R.id.PasswordEidtText);//得到布局中的EditText控件
                        // The typed text is compared exactly, so case and surrounding spaces must
                        // match. The positive button closes the login dialog on its own before the
                        // next dialog is shown.
                        String password = mEditText.getText().toString();
                        //登录成功，弹出改名dialog
                        if ("1234".equals(password)) {
                            showRenameDialog();
                        } else {
                            showPasswdErrorDialog();
                        }

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                }).create();//在AlertDialog中显示定制布局
        // The custom content is attached after create() but before show(), which is when the
        // dialog lays it out.
        dialog.setView(loginview);

        // The window exists once create() has run. All three dialogs pin themselves to the bottom
        // of the screen and use the mystyle animation.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void showPasswdErrorDialog() {
        dismissDialog();
        // This error dialog has no buttons, so it closes only by the default cancel gestures, such
        // as back or an outside tap.
        View failview = LayoutInflater.from(getActivity()).inflate(R.layout.loginfail, null);
        dialog = new AlertDialog.Builder(getActivity()).setTitle("Login dialog")
                .setIcon(android.R.drawable.ic_dialog_info).create();//在AlertDialog中显示定制布局
        dialog.setView(failview);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void showRenameDialog() {

        dismissDialog();
        final View renameview = LayoutInflater.from(
                getActivity()).inflate(R.layout.renamedialog, null);
        // A minimum width of the full screen makes the rename content span the dialog window.
        renameview.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Rename dialog")
                .setIcon(android.R.drawable.ic_dialog_info)

                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        EditText mEditText = renameview.findViewById(R.id.NameEidtText);//得到布局中的EditText控件
                        // The field text goes to WriteValue unchanged; an empty field sends only a
                        // length byte of 0.
                        WriteValue(mEditText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This closes the dialog through the callback's argument, so the field
                        // still refers to it; dismissDialog later skips it because it is no longer
                        // showing.
                        dialog.dismiss();
                    }
                }).create();//在AlertDialog中显示定制布局
        dialog.setView(renameview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Builds the rename payload as the name bytes followed by one length byte, turns it into a
     * String, and writes it to the rename characteristic of the service. For example, "Pack"
     * becomes P, a, c, k followed by a byte of value 4.
     */
    public void WriteValue(String strValue) {
        // 15-character names are padded to 16; the last byte carries the name length
        if (strValue.length() == 15) {
            strValue = strValue + " ";
        }
        byte[] nameBytes = strValue.getBytes();
        // The extra slot at the end holds the length byte.
        byte[] newname = new byte[nameBytes.length + 1];
        System.arraycopy(nameBytes, 0, newname,
                0, nameBytes.length);

        int length = nameBytes.length;
        // The length counts the encoded bytes, padding space included, so a 15-character ASCII
        // name is sent with length 16.
        newname[nameBytes.length] = (byte) length;
        Log.d("TAG", "WriteValue: " + new String(newname) + "\nlength==" + length);
        BLEManager.getInstance().writeCharacteristic((new String(newname)), Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog is still showing; a dialog that was already
        // dismissed stays referenced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {
        // The roundProgressBar1 check skips updates that arrive before onViewCreated has bound the
        // views.
        if (batteryEntity != null && roundProgressBar1 != null) {
            //设置电流
            amps.setText(String.format("%.1f", (float) batteryEntity.getmCurrent() / 1000.0) + "A");
            //设置电池soc
            if (batteryEntity.getmSoc() < 100) {
                tv_soc.setText(batteryEntity.getmSoc() + "%");
                // Integer arithmetic maps soc onto 0 to 277 degrees; for example, soc 50 gives
                // 13850/100 = 138. Any value of 100 or more is clamped to "100%" and 277 degrees.
                roundProgressBar1.setRotation((batteryEntity.getmSoc() * 277) / 100);
            } else {
                tv_soc.setText("100%");
                roundProgressBar1.setRotation(277);
            }

            //设置电池电压
            voltageBasic.setText(String.format("%.1f", (float) batteryEntity.getmVoltage() / 1000.0) + "V");

            //设置电池容量
            capacity.setText(String.format("%.1f", (float) batteryEntity.getmCapacity() / 1000) + "AH");
            // A dead band of ±20 around zero counts as standby; for example, 15 shows Standby, 21
            // shows Charging and -21 shows Discharging.
            if (batteryEntity.getmCurrent() > 20) {
                status.setText("Charging");
            } else if (batteryEntity.getmCurrent() < -20) {
                status.setText(" Discharging");
            } else {
                status.setText("Standby");
            }
        }

    }
}
