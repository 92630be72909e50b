package com.sysavel.smartpower.fragment;

import static com.sysavel.smartpower.stubs.PhoneStart.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.stubs.PhoneStart;
import com.sysavel.smartpower.stubs.StandInBattery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    private final StandInBattery battery = new StandInBattery("00:11:22:33:44:01", "Battery-A");
    private View dot;

    @Before
    public void openBasicPageAndLogIn() throws Exception {
        PhoneStart.phoneWithBle();
        Activity list = PhoneStart.launch();
        battery.advertise(-58);
        idle(100);
        FragmentActivity main = PhoneStart.tap(list, 0);
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof BasicInfoFragment) {
                dot = page.getView().findViewById(R.id.iv_dot);
            }
        }
        dot.performClick();
    }

    private static AlertDialog confirm(int field, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        return dialog;
    }

    private byte[] written() {
        return shadowOf(shadowOf(battery.device).getBluetoothGatts().get(0)).getLatestWrittenBytes();
    }

    @Test
    public void rightPasswordRenamesTheBattery() {
        confirm(R.id.PasswordEidtText, "1234");
        confirm(R.id.NameEidtText, "Garage battery1");
        assertArrayEquals("Garage battery1 \u0010".getBytes(), written());
        assertEquals("Garage battery1 ", battery.device.getName());

        dot.performClick();
        confirm(R.id.PasswordEidtText, "1234");
        confirm(R.id.NameEidtText, "Gar\u00e1\u017e");
        assertArrayEquals("Gar\u00e1\u017e\u0007".getBytes(StandardCharsets.UTF_8), written());
        assertEquals("Gar\u00e1\u017e", battery.device.getName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndWritesNothing() {
        AlertDialog login = confirm(R.id.PasswordEidtText, "4321");
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotSame(login, error);
        assertTrue(error.isShowing());
        assertNull(error.findViewById(R.id.NameEidtText));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, written());
        assertEquals("Battery-A", battery.device.getName());
    }
}
