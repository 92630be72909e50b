/*
 * Robolectric tests of the device list screen, driven through the shadow Bluetooth adapter. They
 * launch the screen and feed adverts to the registered LE scan callbacks. After waiting with idle,
 * they check list rows, toasts, dialogs, permission requests and started activities. Each test
 * starts from phoneWithBle; a test that needs a different phone changes the shadow package manager
 * or application before it launches.
 */
package com.sysavel.smartpower.activity;

import static com.sysavel.smartpower.stubs.PhoneStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.constant.Constant;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.stubs.PhoneStart;
import com.sysavel.smartpower.stubs.StandInBattery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BleListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void phoneWithBle() {
        PhoneStart.phoneWithBle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_ble);
    }

    @Test
    public void listsEachBatteryOnceWithNameAndSignal() throws Exception {
        StandInBattery a = new StandInBattery("00:11:22:33:44:01", "Battery-A");
        StandInBattery b = new StandInBattery("00:11:22:33:44:02", "Battery-B");
        Activity activity = PhoneStart.launch();
        assertTrue(adapter.isEnabled());
        assertEquals("version 1.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());

        a.advertise(-58);
        a.advertise(-40);
        b.advertise(-71);
        // A copy of the registered callbacks is iterated, so the loop works on a snapshot of the
        // scans running at this moment.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Traced through parseData, the first record holds a type 0x01 and a type 0x09
            // structure and no service UUID. The second holds a 16-bit list with 0xFFF0, which is
            // Constant.UUID_SERVICE. The three expected rows are the two named batteries plus one
            // with an empty name.
            callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:03"), -30, new byte[]{2, 0x01, 0x06, 3, 0x09, 'P', 'C'});
            callback.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:04"), -80, new byte[]{3, 0x03, (byte) 0xF0, (byte) 0xFF});
        }
        // BLEManager delivers each advert through a main-thread post, so the list is read only
        // after idling.
        idle(100);

        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Name:Battery-A", text(row, R.id.text_name));
        assertEquals("signal -58dB", text(row, R.id.text_mac));
        assertEquals("Name:Battery-B", text(list.getAdapter().getView(1, null, list), R.id.text_name));
        assertEquals("Name:", text(list.getAdapter().getView(2, null, list), R.id.text_name));
    }

    @Test
    public void scanRepeatsAtItsTimeoutUntilItHasAResult() throws Exception {
        Activity activity = PhoneStart.launch();
        Set<BluetoothAdapter.LeScanCallback> firstScan = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
        assertEquals(1, firstScan.size());
        // After 20 seconds the scan is expected to have restarted; each startScan stops the old
        // LeScanCallback and registers a new object, so one callback is present but not the first.
        idle(20000);
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        assertNotEquals(firstScan, shadowOf(adapter).getLeScanCallbacks());

        // Once an advert has set BLEManager.scanResult, the next timeout is expected to end
        // scanning instead of repeating it, leaving no callback and the refresh spinner stopped.
        new StandInBattery("00:11:22:33:44:01", "Battery-A").advertise(-58);
        idle(20000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void phoneWithoutBleToastsAndCloses() throws Exception {
        // Without the LE feature the screen is expected to toast and finish during launch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Activity activity = PhoneStart.launch();
        assertEquals(app.getString(R.string.unsupport_BLE), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForLocationWithItsReason() throws Exception {
        // Coarse location is denied while the rationale should show, so the screen is expected to
        // toast its reason and then request that permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        Activity activity = PhoneStart.launch();
        assertEquals(app.getString(R.string.ble_need), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void tapConnectsOpensTheMainScreenAndADisconnectRescans() throws Exception {
        StandInBattery a = new StandInBattery("00:11:22:33:44:01", "Battery-A");
        Activity activity = PhoneStart.launch();
        a.advertise(-58);
        idle(100);
        ListView list = list(activity);
        // The first tap is expected to show a dialog, and after the second the battery has exactly
        // one GATT client.
        list.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(a.device).getBluetoothGatts().size());
        idle(100);

        // The battery reaches MainActivity in the "device" extra, which its onCreate reads back
        // with getParcelableExtra; the dialog must be gone by then.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(a.device, ((BatteryEntity) intent.getParcelableExtra("device")).getBluetoothDevice());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A disconnect is expected to empty the list and scan again, which the fresh advert
        // showing up as a row proves.
        a.disconnect();
        idle(100);
        assertEquals(0, list.getAdapter().getCount());
        a.advertise(-60);
        idle(100);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void failedNotificationEnableIsShown() throws Exception {
        // A service holding only the notify characteristic, with no descriptors and permissions 0.
        BluetoothGattService service = new BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(Constant.UUID_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        StandInBattery a = new StandInBattery("00:11:22:33:44:01", "Battery-A");
        // Runs when the app opens its GATT client: it makes the service discoverable and reports
        // the connection, so the flow reaches the point of enabling notifications.
        shadowOf(a.device).setGattConnectionInterceptor((BluetoothGatt gatt) -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(a.device.getAddress());
        });
        Activity activity = PhoneStart.launch();
        a.advertise(-58);
        idle(100);
        list(activity).performItemClick(null, 0, 0);
        idle(100);
        // The failure is expected as a toast, and MainActivity must not be started.
        assertEquals(app.getString(R.string.open_notification_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
