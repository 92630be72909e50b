/*
 * Base for the app's screens: each one is listed in the shared ActivityManager while it lives, and
 * each time it starts it becomes the BLEManager callback. Subclasses inherit a single-toast
 * helper, a prompt for when Bluetooth is off, and default reactions to connection and
 * service-discovery events. They override the callbacks they need and usually call super first.
 */
package com.sysavel.smartpower.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sysavel.smartpower.constant.Constant;
import com.sysavel.smartpower.utils.ActivityManager;

import smartpower.topband.lib_ble.BLECallback;
import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.BaseUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, BLECallback {

    /**
     * Holds the most recent toast from playToast so the next call can cancel it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered before super.onCreate, so it is tracked before any subclass
        // setup runs; onDestroy removes it again.
        ActivityManager.getManager().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void start2NextActivity(Intent intent) {
        if (intent != null)
            startActivity(intent);
    }

    /**
     * The dialog appears only when the default adapter is off. "exit app" finishes this activity,
     * and "ok" hands off to BaseUtil.setBluetoothAdapter.
     */
    protected void openBluetoothDialog() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("Please open BluetoothAdapter");
            build.setNegativeButton("exit app", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            build.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseUtil.setBluetoothAdapter(BaseActivity.this);
                }
            });
            // Without this, a back press or a tap outside the dialog would close the prompt
            // without either choice.
            build.setCancelable(false);
            build.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //初始化蓝牙连接的回调
        initBleCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ActivityManager.getManager().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void playToast(String s) {
        // Cancelling the previous toast stops rapid messages from queuing, so only the latest text
        // is shown.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setText(s);
        toast.show();
    }

    //蓝牙连接的回调
    private void initBleCallback() {
        BLEManager.getInstance().setBleConnectStatuesCallback(this);
    }

    @Override
    public void onWrite(String data, int status) {
    }

    @Override
    public void onServicesDiscovered(int discovered) {
        // For value 3, notifications are switched on for the notify characteristic of the app's
        // service; any other value only shows the failure toast.
        if (discovered == 3) {
            BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
            playToast("Services discovered");
        } else {
            playToast("Services undiscovered");
        }
    }

    @Override
    public void onRead(byte[] data) {
    }

    @Override
    public void onNotification(byte[] data) {
    }

    @Override
    public void onConnectedChanged(int status) {
        // Only 1 gives the connected toast; every other status, including ones that subclasses
        // handle, shows "Ble disconnected".
        if (status == 1) {
            playToast("Ble connected");
        } else {
            playToast("Ble disconnected");
        }
    }

}
