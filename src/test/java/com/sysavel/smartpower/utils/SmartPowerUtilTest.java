/*
 * Tests SmartPowerUtil against frames built by StandInBattery. broadcastUpdate gathers
 * notification bytes and returns "" until a whole frame with a matching checksum is complete, then
 * returns that frame as text. handleMessage reads a frame into a BatteryEntity and passes over
 * sudden jumps in capacity and cycles. The calls to broadcastUpdate within a test build on each
 * other, because the bytes are buffered between calls.
 */
package com.sysavel.smartpower.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.stubs.StandInBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartPowerUtilTest {

    private final StandInBattery battery = new StandInBattery("00:11:22:33:44:01", "Battery-A");

    /** Notifications of 20 bytes, then the first byte of the next frame, which completes it. */
    private static String feed(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            assertEquals("", SmartPowerUtil.broadcastUpdate(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length))));
        }
        return SmartPowerUtil.broadcastUpdate(new byte[]{0x6F});
    }

    @Test
    public void frameIsTakenWhenCompleteAndOnlyWithItsChecksum() {
        // Two 130-byte zero blocks are longer than the largest 121-byte frame. Their results are
        // not checked.
        SmartPowerUtil.broadcastUpdate(new byte[130]);
        SmartPowerUtil.broadcastUpdate(new byte[130]);
        battery.voltage = 13280;
        byte[] frame = battery.frame();
        assertEquals(new String(frame), feed(frame));
        battery.voltage = 13300;
        byte[] next = battery.frame();
        // The 66-byte frame, one zero byte and the next frame make 133 bytes. A single call
        // returns the first frame, and the second frame is held until an 'o' arrives.
        byte[] both = Arrays.copyOf(frame, frame.length + 1 + next.length);
        System.arraycopy(next, 0, both, frame.length + 1, next.length);
        assertEquals(new String(frame), SmartPowerUtil.broadcastUpdate(both));
        assertEquals(new String(next), SmartPowerUtil.broadcastUpdate(new byte[]{0x6F}));

        SmartPowerUtil.broadcastUpdate(new byte[130]);
        // In a 4-cell frame, index 64 is the last checksum digit: 'o', then 60 hex digits, then 4
        // checksum digits. The flip always changes that digit, so the frame is rejected.
        frame[64] = (byte) (frame[64] == '0' ? '1' : '0');
        assertEquals("", feed(frame));
    }

    @Test
    public void capacityAndCyclesIgnoreJumps() {
        BatteryEntity entity = new BatteryEntity(battery.device, -58);
        battery.capacity = 5000;
        battery.cycles = 1;
        for (int i = 0; i < 3; i++) {
            assertTrue(SmartPowerUtil.handleMessage(new String(battery.frame()), entity));
        }
        battery.capacity = 5500;
        battery.cycles = 2;
        SmartPowerUtil.handleMessage(new String(battery.frame()), entity);
        assertEquals(5500, entity.getmCapacity());
        assertEquals(2, entity.getmCycles());

        // Going from 5500 to 20000 mAh and from 2 to 9 cycles is not accepted, and the earlier
        // values stay. The steps from 5000 to 5500 and from 1 to 2 were taken.
        battery.capacity = 20000;
        battery.cycles = 9;
        SmartPowerUtil.handleMessage(new String(battery.frame()), entity);
        assertEquals(5500, entity.getmCapacity());
        assertEquals(2, entity.getmCycles());
        // A short text that is not a full frame makes handleMessage return false.
        assertFalse(SmartPowerUtil.handleMessage("o0000", entity));
    }
}
