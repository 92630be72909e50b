package com.sysavel.smartpower.constant;

import java.util.UUID;

/**
 * The battery's GATT service and its notify and rename characteristics.
 */
public class Constant {
    public static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RENAME = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
}
