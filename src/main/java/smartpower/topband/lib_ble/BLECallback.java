package smartpower.topband.lib_ble;

/**
 * BLE events, delivered on the main thread. Connection status 1 is connected and 2 disconnected;
 * onServicesDiscovered gets 3 once the services are discovered.
 */
public interface BLECallback {

    void onWrite(String data, int status);

    void onServicesDiscovered(int discovered);

    void onRead(byte[] data);

    void onNotification(byte[] data);

    void onConnectedChanged(int status);
}
