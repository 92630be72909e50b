/*
 * Lists nearby BLE devices that advertise the app's service UUID and connects to the one the user
 * taps. Scan results arrive on the scan callback, are posted through mHandler and added to the
 * adapter. The old list is replaced when the first result of a new scan arrives. A tap shows a
 * loading dialog and asks BLEManager to connect; service discovery then enables notifications and
 * opens MainActivity with the chosen entity. Pull-to-refresh, the scan timeout runnable and status
 * 2 all restart scanning through onRefresh.
 */
package com.sysavel.smartpower.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.adapter.BleListAdapter;
import com.sysavel.smartpower.constant.Constant;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.utils.BaseUtil;
import com.sysavel.smartpower.utils.LogHelper;

import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.BleScanResCallback;
import smartpower.topband.lib_ble.ParsedAd;

public class BleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView listBle;

    private BleListAdapter mBleListAdapter;

    private int mClickPosition;

    private Dialog dialogLoading;
    /**
     * Passed to BLEManager.startScan along with both callbacks and the timeout runnable.
     */
    private final int mDelayTime = 20;

    /**
     * Stays true until the first device of a scan is added, so if a scan finds nothing the old
     * rows remain.
     */
    private boolean isNeedClear = false;
    /**
     * Time in milliseconds of the last accepted item click; the starting value of 0 lets the first
     * click through.
     */
    private long clickDelay = 0;

    private final BleScanResCallback callback = new BleScanResCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ParsedAd data = BLEManager.parseData(scanRecord);
            // Drops any advertisement whose parsed UUID list is missing, or whose text form does
            // not contain the service UUID's string.
            if (data.uuids == null || data.uuids.toString().indexOf(Constant.UUID_SERVICE.toString()) == -1) {
                return;
            }
            //过滤出需要的蓝牙设备
            BatteryEntity batteryEntity = new BatteryEntity(device, rssi);
            // The entity goes to mHandler instead of being added here, so the adapter is only
            // changed on the thread that created the handler.
            Message msg = mHandler.obtainMessage(SUPER_DEVICE);
            msg.obj = batteryEntity;
            mHandler.sendMessage(msg);
        }
    };


    private final BLEManager.ScanCancleCallback scanCancleCallback = new BLEManager.ScanCancleCallback() {
        @Override
        public void scanCancle() {
            // Stops the pull-to-refresh spinner once the manager reports that the scan was
            // cancelled.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    private TextView textVersion;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUPER_DEVICE:
                    addDevice((BatteryEntity) msg.obj);
                    break;
            }
        }
    };

    private final int REQUEST_COARSE_LOCATION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        // On devices without BLE, a toast is shown and the activity finishes without building the
        // UI or scanning.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.unsupport_BLE), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //判断是否需要 申请 ACCESS_COARSE_LOCATION权限
            mayRequestLocation();
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // The adapter is switched on directly, without the prompt that openBluetoothDialog
            // offers.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
            // initUI must run before startScan, because startScan uses swipeRefreshLayout and scan
            // results reach the adapter.
            initUI();
            initListener();
            startScan();
        }
    }

    protected void initUI() {
        textVersion = findViewById(R.id.text_version);
        textVersion.setText(getString(R.string.version) + BaseUtil.getVersionName(this));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mBleListAdapter = new BleListAdapter(this);
        listBle = findViewById(R.id.list_ble);
        listBle.setAdapter(mBleListAdapter);
    }

    protected void initListener() {
        listBle.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps addDevice from running after the activity is gone; after
        // that the scan is stopped and the manager exited.
        mHandler.removeCallbacksAndMessages(null);
        BLEManager.getInstance().stopScan(scanTimeoutRunnable);
        BLEManager.getInstance().exit();
    }

    private void startScan() {
        // The spinner is set through post, so it runs from the view's message queue, while the
        // scan itself starts at once through onRefresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    private void showLoadingDialog() {
        dialogLoading = new Dialog(this, R.style.Translucent_NoTitle);
        dialogLoading.setContentView(R.layout.dialog_loading);
        dialogLoading.getWindow().setGravity(Gravity.CENTER);
        dialogLoading.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no dialog is showing, so the several callers may reach it more than
        // once.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }

    private void addDevice(BatteryEntity batteryEntity) {
        if (isNeedClear) {
            mBleListAdapter.clear();
            isNeedClear = false;
        }
        mBleListAdapter.add(batteryEntity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks within 1000 ms of the last accepted one are ignored. If a click is accepted at
        // 5000, a click at 5800 gives 800 and is dropped, while one at 6001 gives 1001 and
        // connects.
        if (System.currentTimeMillis() - clickDelay > 1000) {
            this.mClickPosition = position;
            showLoadingDialog();
            doItemClick();
            clickDelay = System.currentTimeMillis();
        }
    }

    /**
     * 处理ListView的Item的点击事件
     */
    private void doItemClick() {
        LogHelper.i("test", "doItemClick:" + mBleListAdapter.getItem(mClickPosition).getBluetoothDevice().getName());
        // mClickPosition is read again by start2MainActivity once services are discovered.
        BLEManager.getInstance().connect(false, mBleListAdapter.getItem(mClickPosition).getBluetoothDevice());
    }

    @Override
    public void onWrite(String data, int status) {
        super.onWrite(data, status);
        LogHelper.i("test", "onWrite==" + data);
    }

    @Override
    public void onRead(byte[] data) {
        super.onRead(data);
    }

    @Override
    public void onNotification(byte[] data) {
        super.onNotification(data);
    }


    @Override
    public void onServicesDiscovered(int discovered) {
        // super shows the discovery toast. The dialog is dismissed here for every value, and only
        // for value 3 does the notification request's result decide whether MainActivity opens.
        super.onServicesDiscovered(discovered);
        dismissLoadingDialog();
        if (discovered == 3) {
            boolean isOk = BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
            if (isOk) {
                start2MainActivity();
            } else {
                playToast(getString(R.string.open_notification_failure));
            }
        }
    }

    private void start2MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // The entity at the clicked position is passed under the "device" key, so the adapter must
        // still hold it at that position.
        intent.putExtra("device", mBleListAdapter.getItem(mClickPosition));
        startActivity(intent);
        dismissLoadingDialog();
    }


    @Override
    public void onConnectedChanged(int status) {
        super.onConnectedChanged(status);
        // For status 2, after super's toast, the list is emptied and a new scan is started.
        if (status == 2) {
            dismissLoadingDialog();
            mBleListAdapter.clear();
            onRefresh();
        }
    }


    @Override
    public void onRefresh() {
        // The list is cleared when the first device of this scan arrives.
        isNeedClear = true;
        BLEManager.getInstance().startScan(callback, mDelayTime, scanCancleCallback, scanTimeoutRunnable);
    }

    /**
     * 判断是否需要 申请 ACCESS_COARSE_LOCATION权限
     */
    private void mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // The rationale toast appears only when the system asks for it; the permission
                // request is made either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    playToast(getString(R.string.ble_need));
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // Only a grant restarts scanning; a denial or an empty result leaves the list as
                // it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;
        }
    }

    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Each time this runs, a true scanResult stops the scan and a false one starts another
            // through onRefresh, so scanning repeats until a result is flagged.
            if (BLEManager.getInstance().scanResult) {
                BLEManager.getInstance().stopScan(scanTimeoutRunnable);
            } else {
                onRefresh();
            }
        }
    };

    /**
     * Message code shared by the scan callback and mHandler.
     */
    private static final int SUPER_DEVICE = 1;

}
