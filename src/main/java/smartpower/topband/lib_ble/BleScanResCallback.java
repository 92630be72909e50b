package smartpower.topband.lib_ble;

import android.bluetooth.BluetoothDevice;

/**
 * One advert seen by a running scan, with its raw scan record.
 */
public interface BleScanResCallback {

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
