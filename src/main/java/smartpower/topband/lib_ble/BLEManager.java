/*
 * Wraps Android's Bluetooth LE API for one device at a time behind the getInstance singleton.
 * startScan and stopScan manage a single LeScanCallback with a main-thread timeout. connect opens
 * a GATT client, and gattCallback turns its connection, discovery, write and notification events
 * into Event objects. post hands these to the one registered BLECallback. Discovery starts on its
 * own after each connect, and getGattCharacteristic, setCharacteristicNotification and
 * writeCharacteristic only find something once services are known. parseData is a static helper
 * that needs no connection.
 */
package smartpower.topband.lib_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Scans for, connects to and talks with one BLE device over Android's Bluetooth API. Every
 * BLECallback and BleScanResCallback call is posted to the main thread.
 */
public class BLEManager {

    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 2;
    /**
     * Only a GATT_SUCCESS discovery becomes DISCOVERED; any other discovery status reaches the
     * callback unchanged.
     */
    private static final int DISCOVERED = 3;
    /**
     * The standard descriptor that setCharacteristicNotification writes to switch notifications on
     * the device side.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created lazily in the synchronized getInstance, so all callers share one scanner and one
     * gatt.
     */
    private static BLEManager instance;

    /** Set once the running scan has delivered an advert; each new scan clears it. */
    public boolean scanResult;

    /**
     * Bound to the main looper, so the scan timeout and every posted event run there, whatever
     * thread the Bluetooth stack calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One listener at a time; a posted event reaches whichever callback is set when it runs, not
     * when it was posted.
     */
    private BLECallback bleCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCancleCallback scanCancleCallback;
    /**
     * The current GATT client, null before connect and after exit, which every accessor checks.
     */
    private BluetoothGatt gatt;

    public interface ScanCancleCallback {
        void scanCancle();
    }

    public static synchronized BLEManager getInstance() {
        if (instance == null) {
            instance = new BLEManager();
        }
        return instance;
    }

    public void setBleConnectStatuesCallback(BLECallback callback) {
        this.bleCallback = callback;
    }

    /**
     * Starts an LE scan, replacing a running one. After the given seconds timeoutRunnable runs on
     * the main thread; stopScan(timeoutRunnable) ends the scan and calls scanCancle.
     */
    public void startScan(final BleScanResCallback callback, int seconds, ScanCancleCallback cancleCallback, Runnable timeoutRunnable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Removing the runnable first keeps a timer left from an earlier call with the same
        // runnable from cutting this scan short.
        handler.removeCallbacks(timeoutRunnable);
        // Only one LE scan is kept: the previous callback is stopped before a new one replaces it.
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
        }
        // Cleared before the new scan starts, so an advert seen by the old scan does not count for
        // this one.
        scanResult = false;
        scanCancleCallback = cancleCallback;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Set as soon as any advert arrives, before its delivery is even posted.
                scanResult = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLeScan(device, rssi, scanRecord);
                    }
                });
            }
        };
        adapter.startLeScan(leScanCallback);
        // Seconds are widened to a long before multiplying, e.g. 20 gives 20000 ms.
        handler.postDelayed(timeoutRunnable, seconds * 1000L);
    }

    public void stopScan(Runnable timeoutRunnable) {
        // Without this, the timeout runnable could still fire after a manual stop.
        handler.removeCallbacks(timeoutRunnable);
        if (leScanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
            // Nulling the callback makes a second stopScan a no-op, so scanCancle runs at most
            // once per started scan.
            leScanCallback = null;
            if (scanCancleCallback != null) {
                scanCancleCallback.scanCancle();
            }
        }
    }

    /**
     * Reads the service UUIDs (16, 32 and 128 bit, complete or incomplete lists) out of the
     * advertising data structures of a scan record.
     */
    public static ParsedAd parseData(byte[] scanRecord) {
        ParsedAd parsedAd = new ParsedAd();
        // Multi-byte UUID fields in advertising data are little-endian, which this order applies
        // to every getShort, getInt and getLong below.
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);
        // Each structure is a length byte, a type byte and length-1 data bytes, so fewer than
        // three remaining bytes cannot hold another useful one.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            // A zero length ends the significant data, and a length past the end of the record
            // stops parsing instead of reading out of bounds.
            if (length == 0 || length > buffer.remaining()) {
                break;
            }
            int type = buffer.get() & 0xFF;
            // From here length counts only the data bytes after the type.
            length--;
            // Types 0x02/0x03 carry 16-bit UUIDs, 0x04/0x05 32-bit and 0x06/0x07 128-bit; any
            // other type gets size 0 and its data is skipped whole.
            int size = type == 0x02 || type == 0x03 ? 2 : type == 0x04 || type == 0x05 ? 4 : type == 0x06 || type == 0x07 ? 16 : 0;
            if (size == 0) {
                buffer.position(buffer.position() + length);
                continue;
            }
            // The list is created by the first UUID-list structure, even an empty one, so uuids
            // stays null only when no such structure appears.
            if (parsedAd.uuids == null) {
                parsedAd.uuids = new ArrayList<>();
            }
            // Reads whole UUIDs only; trailing bytes too few for one more are skipped by the
            // position step after the loop.
            for (; length >= size; length -= size) {
                if (size == 16) {
                    // A 128-bit UUID is sent least significant half first, so the first long read
                    // is the low half.
                    long lsb = buffer.getLong();
                    parsedAd.uuids.add(new UUID(buffer.getLong(), lsb));
                } else {
                    // The masks keep the value unsigned: the short 0xFFF0 becomes 65520, not a
                    // negative number.
                    long shortUuid = size == 2 ? buffer.getShort() & 0xFFFFL : buffer.getInt() & 0xFFFFFFFFL;
                    // The short value is placed into the Bluetooth base UUID's top 32 bits, e.g.
                    // 0xFFF0 gives 0000fff0-0000-1000-8000-00805f9b34fb, which is
                    // Constant.UUID_SERVICE.
                    parsedAd.uuids.add(new UUID((shortUuid << 32) | 0x1000L, 0x800000805F9B34FBL));
                }
            }
            // Skips any remainder so the next read lands on the next structure's length byte.
            buffer.position(buffer.position() + length);
        }
        return parsedAd;
    }

    public void connect(boolean autoConnect, BluetoothDevice device) {
        // Closing any earlier client first means at most one GATT client is held.
        exit();
        // Uses the context that BleApplication keeps, so its onCreate must have run before any
        // connect.
        gatt = device.connectGatt(BleApplication.context, autoConnect, gattCallback);
    }

    public BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        // Null when not connected or when the service or characteristic was not discovered, so
        // call it after onServicesDiscovered reports 3.
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /** Turns notifications on or off, on the phone and through the device's CCC descriptor. */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Short-circuits to false without touching the descriptor when there is no gatt, no
        // characteristic, or the phone-side switch fails.
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        // A characteristic without this descriptor still returns true, with only the phone side
        // switched.
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    /** Writes the text's bytes, or with isHex the bytes its hex digits stand for. */
    public void writeCharacteristic(String text, UUID service, UUID characteristic, boolean isHex) {
        BluetoothGattCharacteristic gattCharacteristic = getGattCharacteristic(service, characteristic);
        if (gattCharacteristic != null) {
            // With isHex, "0A1B" becomes the bytes 0x0A and 0x1B; otherwise the string's bytes in
            // the platform default charset are sent.
            gattCharacteristic.setValue(isHex ? BaseUtil.hexToBytes(text) : text.getBytes());
            // The outcome arrives later through onCharacteristicWrite; nothing is written when the
            // characteristic is missing.
            gatt.writeCharacteristic(gattCharacteristic);
        }
    }

    /** Drops the connection, if any; a closed gatt reports nothing more. */
    public void exit() {
        if (gatt != null) {
            // Nulling gatt makes later calls return null or false instead of using a closed
            // client.
            gatt.close();
            gatt = null;
        }
    }

    /**
     * The callback is read when the runnable runs, and the event is dropped if none is set by
     * then.
     */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bleCallback != null) {
                    event.send(bleCallback);
                }
            }
        });
    }

    /**
     * One delivery to a BLECallback, built on the Bluetooth thread and sent on the main thread.
     */
    private interface Event {
        void send(BLECallback callback);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Any state other than connected, connecting and disconnecting included, is reported
            // as DISCONNECTED, whatever status says.
            final int state = newState == BluetoothProfile.STATE_CONNECTED ? CONNECTED : DISCONNECTED;
            post(new Event() {
                @Override
                public void send(BLECallback callback) {
                    callback.onConnectedChanged(state);
                }
            });
            if (state == CONNECTED) {
                // Discovery starts by itself on every connect; its result comes back through
                // onServicesDiscovered.
                bluetoothGatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, final int status) {
            post(new Event() {
                @Override
                public void send(BLECallback callback) {
                    callback.onServicesDiscovered(status == BluetoothGatt.GATT_SUCCESS ? DISCOVERED : status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, final int status) {
            // The written value is turned into hex before posting, e.g. bytes 0x01 and 0xAB give
            // "01AB".
            final String data = BaseUtil.bytes2HexString2(characteristic.getValue());
            post(new Event() {
                @Override
                public void send(BLECallback callback) {
                    callback.onWrite(data, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Copied before posting, so a later notification that sets the characteristic's value
            // cannot change the bytes this event delivers.
            final byte[] data = characteristic.getValue().clone();
            post(new Event() {
                @Override
                public void send(BLECallback callback) {
                    callback.onNotification(data);
                }
            });
        }
    };
}
