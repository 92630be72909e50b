package smartpower.topband.lib_ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Bluetooth and hex helpers of the BLE layer.
 */
public class BaseUtil {

    /** Switches Bluetooth on if it is off. */
    public static void setBluetoothAdapter(Activity activity) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
    }

    /** Two upper-case hex digits a byte, no separators. */
    public static String bytes2HexString2(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The text whose bytes the hex string holds, the reverse of bytes2HexString2. */
    public static String decode(String hex) {
        return new String(hexToBytes(hex));
    }

    static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
