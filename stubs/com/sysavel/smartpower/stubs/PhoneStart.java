package com.sysavel.smartpower.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavel.smartpower.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * STAND-IN for the phone, the app's start here (README): under Robolectric it plays the host's
 * part, a phone with Bluetooth LE and two stand-in batteries in range, launches the app's launcher
 * activity as Android would, prints the device list, taps the first battery and prints each page
 * of the screen that this reaches once readings have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        phoneWithBle();
        StandInBattery first = new StandInBattery("00:11:22:33:44:01", "Battery-A");
        first.voltage = 13280;
        first.current = -2500;
        first.capacity = 85000;
        first.cycles = 12;
        first.soc = 76;
        first.temperature = 2981;
        first.cells = new int[]{3320, 3318, 3321, 3321};
        StandInBattery second = new StandInBattery("00:11:22:33:44:02", "Battery-B");

        Activity list = launch();
        first.advertise(-58);
        second.advertise(-71);
        idle(100);
        System.out.println("== " + list.getClass().getSimpleName());
        print(list.findViewById(R.id.text_version));
        print(list.findViewById(R.id.list_ble));

        FragmentActivity main = tap(list, 0);
        System.out.println("== " + main.getClass().getSimpleName());
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            System.out.println("-- " + page.getClass().getSimpleName());
            print(page.getView());
        }
    }

    /** A phone with Bluetooth LE that has granted the location permission. */
    public static void phoneWithBle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app's launcher activity as Android does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Taps a row of the device list and opens the activity that this starts, with two seconds of readings. */
    public static FragmentActivity tap(Activity list, int row) throws Exception {
        ListView rows = list.findViewById(R.id.list_ble);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        idle(100);
        Intent next = shadowOf(list).getNextStartedActivity();
        FragmentActivity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(FragmentActivity.class), next).setup().get();
        idle(2000);
        return main;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        }
    }
}
