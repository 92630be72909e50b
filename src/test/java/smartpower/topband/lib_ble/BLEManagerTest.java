/*
 * Tests that BLEManager.parseData walks the length-and-type fields of an advertising record and
 * gathers the service UUIDs.
 */
package smartpower.topband.lib_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class BLEManagerTest {

    @Test
    public void parseDataReadsEveryUuidListAndSkipsOtherFields() {
        // 16-bit UUIDs (type 0x03) are little-endian, so F0 FF becomes fff0 inside the Bluetooth
        // base UUID. The 128-bit UUID (type 0x07) is stored byte-reversed. The flags field, the
        // name field and the zero-length tail are skipped.
        byte[] record = {
                2, 0x01, 0x06,
                5, 0x03, (byte) 0xF0, (byte) 0xFF, 0x0F, 0x18,
                17, 0x07, 0x10, 0x0F, 0x0E, 0x0D, 0x0C, 0x0B, 0x0A, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01,
                3, 0x09, 'B', 'T',
                0, 0, 0};
        assertEquals(Arrays.asList(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("01020304-0506-0708-090a-0b0c0d0e0f10")),
                BLEManager.parseData(record).uuids);
    }

    @Test
    public void parseDataWithoutUuidsLeavesThemNull() {
        assertNull(BLEManager.parseData(new byte[]{2, 0x01, 0x06, 3, 0x09, 'B', 'T', 0, 0}).uuids);
    }
}
