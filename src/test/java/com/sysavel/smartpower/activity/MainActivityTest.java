/*
 * Robolectric tests of the main screen's pages, each starting from a listed battery whose readings
 * are set in setUp. open goes from the device list to MainActivity by tapping the first row. page
 * then finds the page's fragment among those the fragment manager holds; this works for all five
 * pages because MainActivity keeps them all created. Tests change the battery's fields and idle
 * two seconds so the next readings reach the pages, then compare the text, drawables and dialogs
 * shown. The last test builds MainActivity directly to check its Bluetooth dialog.
 */
package com.sysavel.smartpower.activity;

import static com.sysavel.smartpower.stubs.PhoneStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.fragment.BasicInfoFragment;
import com.sysavel.smartpower.fragment.BuyFragment;
import com.sysavel.smartpower.fragment.EventsFragment;
import com.sysavel.smartpower.fragment.NotifiFragment;
import com.sysavel.smartpower.fragment.UTCFragment;
import com.sysavel.smartpower.stubs.PhoneStart;
import com.sysavel.smartpower.stubs.StandInBattery;
import com.sysavel.smartpower.view.Battery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInBattery battery = new StandInBattery("00:11:22:33:44:01", "Battery-A");
    private FragmentActivity main;

    @Before
    public void batteryInRange() {
        PhoneStart.phoneWithBle();
        // The expected text reads these as thousandths: 13280 shows as 13.3V, -2500 as -2.5A and
        // 85000 as 85.0AH, while temperature 2981 is expected to show as 25℃.
        battery.voltage = 13280;
        battery.current = -2500;
        battery.capacity = 85000;
        battery.cycles = 12;
        battery.soc = 76;
        battery.temperature = 2981;
    }

    /** The main screen reached from the device list, after two seconds of readings. */
    private View open(Class<? extends Fragment> page) throws Exception {
        main = PhoneStart.tap(listWithBattery(), 0);
        return page(page);
    }

    private View page(Class<? extends Fragment> page) {
        // getFragments holds every page because of MainActivity's offscreen limit; an absent page
        // fails the test with its class name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(page + " is not on the main screen");
    }

    private Activity listWithBattery() throws Exception {
        Activity list = PhoneStart.launch();
        battery.advertise(-58);
        // Lets the posted advert reach the list before the tap.
        idle(100);
        return list;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void basicPageShowsSocVoltageCurrentCapacityAndStatus() throws Exception {
        View page = open(BasicInfoFragment.class);
        assertEquals("76%", text(page, R.id.tv_soc));
        // For an SOC of 76 the progress ring is expected at rotation 210.
        assertEquals(210f, page.findViewById(R.id.roundProgressBar1).getRotation(), 0f);
        assertEquals("13.3V", text(page, R.id.Voltage_basic));
        assertEquals("-2.5A", text(page, R.id.amps));
        assertEquals("85.0AH", text(page, R.id.capacity));
        assertEquals(" Discharging", text(page, R.id.status));

        // A new current needs a new reading, hence the two-second idle: 1500 is expected to read
        // Charging and 20 Standby, against Discharging for -2500.
        battery.current = 1500;
        idle(2000);
        assertEquals("Charging", text(page, R.id.status));
        battery.current = 20;
        idle(2000);
        assertEquals("Standby", text(page, R.id.status));
    }

    @Test
    public void cellsPageShowsCellsTemperatureAndLampsWithTheirTips() throws Exception {
        // Status 0x80 is expected to light the HV lamp red while HTC stays green; the third of
        // four cells is the low one, at 3000 mV.
        battery.status = 0x80;
        battery.cells = new int[]{3320, 3318, 3000, 3321};
        View page = open(NotifiFragment.class);
        GridView grid = page.findViewById(R.id.gv_batter);
        assertEquals(4, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("3000mV", text(cell, R.id.tv_mv));
        // The cell bar takes the cell's mV as its progress, 3000 here.
        assertEquals(3000, ((Battery) cell.findViewById(R.id.battery)).getProgress());
        assertEquals("25℃", text(page, R.id.temp));
        assertEquals("13.3V", text(page, R.id.Voltage_basic));
        assertEquals("-2.5A", text(page, R.id.amps));
        assertEquals(R.drawable.red_light, shadowOf(((ImageView) page.findViewById(R.id.HV)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.green_light, shadowOf(((ImageView) page.findViewById(R.id.HTC)).getDrawable()).getCreatedFromResId());

        // Tapping a lamp opens a tip dialog naming it, and its OK button dismisses it.
        page.findViewById(R.id.HV).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("High voltage", ((TextView) tip.findViewById(R.id.tv_tips)).getText().toString());
        tip.findViewById(R.id.btn_ok).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void cellsPageShowsSixteenCells() throws Exception {
        // Sixteen equal cells, to check that the grid shows every one of them.
        battery.cells = new int[16];
        java.util.Arrays.fill(battery.cells, 3300);
        View page = open(NotifiFragment.class);
        assertEquals(16, ((GridView) page.findViewById(R.id.gv_batter)).getAdapter().getCount());
    }

    @Test
    public void eventsPageLogsStatusAndAfeChangesNewestFirst() throws Exception {
        View page = open(EventsFragment.class);
        ListView list = page.findViewById(R.id.list_evens);
        // No lines yet, since nothing has changed from the starting readings.
        assertEquals(0, list.getAdapter().getCount());

        // Status 0x01 with AFE status 0x20 is expected to log two lines in one reading,
        // energy-short below hi-temp. Clearing status then adds the return-to-normal line on top,
        // each line prefixed with the time as hh:mm:ss.
        battery.status = 0x01;
        battery.afeStatus = 0x20;
        idle(2000);
        battery.status = 0;
        idle(2000);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).matches("\\d\\d:\\d\\d:\\d\\d:Temp returned to normal\\."));
        assertTrue(((String) list.getAdapter().getItem(1)).endsWith(":Hi-Temp when charging."));
        assertTrue(((String) list.getAdapter().getItem(2)).endsWith(app.getString(R.string.energy_short)));

        // Clearing the AFE status too puts its back-to-normal line at the top.
        battery.afeStatus = 0;
        idle(2000);
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(app.getString(R.string.energy_short_to_normal)));
    }

    @Test
    public void utcPageShowsValuesThermometerHealthCyclesAndStatus() throws Exception {
        // A cycle count of 2500 is expected to show unchanged, with health still Good.
        battery.cycles = 2500;
        View page = open(UTCFragment.class);
        assertEquals("13.3", text(page, R.id.text_voltage));
        assertEquals("-2.5", text(page, R.id.text_current));
        // The thermometer bar holds whole degrees, 25 for this temperature.
        assertEquals(25, ((SeekBar) page.findViewById(R.id.thermometer1)).getProgress());
        assertEquals("25℃", text(page, R.id.temp));
        assertEquals("Good", text(page, R.id.health));
        assertEquals("2500", text(page, R.id.battery));
        assertEquals(" Discharging", text(page, R.id.status));
    }

    @Test
    public void buyButtonOpensTheShop() throws Exception {
        // The buy page's button is expected to start a VIEW intent for the shop address.
        open(BuyFragment.class).findViewById(R.id.tv_go_web).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.shop.example"), intent.getData());
    }

    @Test
    public void bluetoothOffAsksToSwitchItOnOrExit() {
        // Built straight from an intent of the kind the list screen sends, so onCreate opens its
        // Bluetooth dialog with no list screen involved.
        Intent intent = new Intent(app, MainActivity.class).putExtra("device", new BatteryEntity(battery.device, -58));
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is expected to switch Bluetooth on and leave the screen open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(screen.isFinishing());

        // With Bluetooth off, the negative button is expected to close the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(screen.isFinishing());
    }
}
