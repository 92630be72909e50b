package com.sysavel.smartpower.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.sysavel.smartpower.constant.Constant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * STAND-IN for the smart battery, a Bluetooth LE device that is not rebuilt here. Under
 * Robolectric's Bluetooth shadows it advertises Constant.UUID_SERVICE and its name to running LE
 * scans, accepts a GATT connection, offers the service with UUID_NOTIFY (notify, with its CCC
 * descriptor) and UUID_RENAME (write), and while notifications are on streams the readings in its
 * public fields, encoded into the battery's frame, as 20-byte notifications over and over. A name
 * written to UUID_RENAME (name bytes, then a length byte) is its advertised name from then on.
 */
public class StandInBattery {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TICK_MS = 50;

    public int voltage;       // mV
    public int current;       // mA, signed
    public int capacity;      // mAh
    public int cycles;
    public int soc;           // %
    public int temperature;   // 0.1 K
    public int status;        // alarm bits
    public int afeStatus;
    public int[] cells = {3300, 3300, 3300, 3300}; // mV each; 4, 8 or 16 cells

    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCharacteristic rename;
    private byte[] frame = new byte[0];
    private int sent;

    public StandInBattery(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advert to every running LE scan: flags, the service UUID and the name. */
    public void advertise(int rssi) {
        byte[] name = device.getName().getBytes();
        ByteBuffer record = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        record.putLong(Constant.UUID_SERVICE.getLeastSignificantBits()).putLong(Constant.UUID_SERVICE.getMostSignificantBits());
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record.array());
        }
    }

    /** The battery drops the connection. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        gatt = null;
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(Constant.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        rename = new BluetoothGattCharacteristic(Constant.UUID_RENAME, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(rename);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        gatt = newGatt;
        sent = 0;
        handler.post(() -> {
            shadowOf(newGatt).notifyConnection(device.getAddress());
            tick(newGatt);
        });
    }

    private void tick(BluetoothGatt connected) {
        if (connected != gatt || shadowOf(connected).isClosed()) {
            return;
        }
        byte[] written = rename.getValue();
        if (written != null && written.length > 0) {
            shadowOf(device).setName(new String(written, 0, written.length - 1));
            rename.setValue(new byte[0]);
        }
        if (Arrays.equals(notify.getDescriptor(CLIENT_CONFIG).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            if (sent == frame.length) {
                frame = frame();
                sent = 0;
            }
            byte[] chunk = Arrays.copyOfRange(frame, sent, Math.min(sent + 20, frame.length));
            sent += chunk.length;
            notify.setValue(chunk);
            shadowOf(connected).getGattCallback().onCharacteristicChanged(connected, notify, chunk);
        }
        handler.postDelayed(() -> tick(connected), TICK_MS);
    }

    /**
     * 'o', then the readings as upper-case hex (multi-byte fields little-endian), the 16-bit sum of
     * those bytes high byte first, a 0x00 terminator and 0x00 up to 66, 88 or 121 bytes.
     */
    public byte[] frame() {
        ByteBuffer payload = ByteBuffer.allocate(22 + 2 * cells.length).order(ByteOrder.LITTLE_ENDIAN);
        payload.putInt(voltage).putInt(current).putInt(capacity).putShort((short) cycles).putShort((short) soc)
                .putShort((short) temperature).put((byte) status).put((byte) 0).put((byte) afeStatus).put((byte) 0);
        for (int cell : cells) {
            payload.putShort((short) cell);
        }
        int sum = 0;
        StringBuilder text = new StringBuilder("o");
        for (byte b : payload.array()) {
            sum += b & 0xFF;
            text.append(String.format("%02X", b & 0xFF));
        }
        text.append(String.format("%04X", sum & 0xFFFF)).append('\0');
        return Arrays.copyOf(text.toString().getBytes(), cells.length == 4 ? 66 : cells.length == 8 ? 88 : 121);
    }
}
