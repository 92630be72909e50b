/*
 * Public mutable fields read by BatteryAdapter to fill one grid cell.
 */
package com.sysavel.smartpower.entity;

public class BatteryInfoEntity {
    public String name;
    public String mv;
    public int progressbar;
}
