/*
 * Holds one scanned Bluetooth battery: the device, its rssi, and its latest current, voltage,
 * capacity, cycles, soc and temperature readings, along with status codes and a message. Those six
 * readings each keep a two-step history. Their setters shift the stored value into Old1 and Old1
 * into Old2 before saving the new value. Status, afe_status, rssi, type, msg and mGetInfoStatus
 * are simply overwritten. The class is Parcelable so it can travel in an Intent or Bundle, but the
 * parcel carries only current values, not the history.
 */
package com.sysavel.smartpower.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BatteryEntity implements Parcelable {
    private BluetoothDevice bluetoothDevice;
    /**
     * Readings start at 0 until the first setter call, so Old1 and Old2 report 0 until two and
     * three values have arrived.
     */
    private int mCurrent = 0;
    private int mVoltage = 0;
    private int mCapacity = 0;
    private int mCycles = 0;
    private int mStatus = 0;
    private int afe_status = 0;
    private int mSoc = 0;
    private int mTemperature = 0;
    private int rssi = 0;
    private int mBatteryType;

    /**
     * Example: after setmVoltage(12000), Old1 and Old2 are both 0; after a second call,
     * setmVoltage(12100), Old1 is 12000 and Old2 is still 0.
     */
    private int mCurrentOld1 = 0;
    private int mVoltageOld1 = 0;
    private int mCapacityOld1 = 0;
    private int mCyclesOld1 = 0;
    private int mSocOld1;
    private int mTemperatureOld1 = 0;

    private int mCurrentOld2 = 0;
    private int mVoltageOld2 = 0;
    private int mCapacityOld2 = 0;
    private int mCyclesOld2 = 0;
    private int mSocOld2;
    private int mTemperatureOld2 = 0;

    //状态获取 0:成功获取，1正在获取
    private int mGetInfoStatus = 1;
    //msg 状态描述
    private String msg;


    /**
     * Only the device and rssi are given at construction; all readings start at their defaults.
     */
    public BatteryEntity(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public void setmCurrent(int mCurrent) {
        // Old2 must take Old1 before Old1 is overwritten; swapping these two lines would make both
        // history slots hold the same value.
        mCurrentOld2 = mCurrentOld1;
        mCurrentOld1 = this.mCurrent;
        this.mCurrent = mCurrent;
    }

    public int getAfe_status() {
        return afe_status;
    }

    public void setAfe_status(int afe_status) {
        this.afe_status = afe_status;
    }

    public int getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(int mVoltage) {
        mVoltageOld2 = mVoltageOld1;
        mVoltageOld1 = this.mVoltage;
        this.mVoltage = mVoltage;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * rssi has no history, so each call replaces the value outright.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getmCapacity() {
        return mCapacity;
    }

    public void setmCapacity(int mCapacity) {
        mCapacityOld2 = mCapacityOld1;
        mCapacityOld1 = this.mCapacity;
        this.mCapacity = mCapacity;
    }

    public int getmCycles() {
        return mCycles;
    }

    public void setmCycles(int mCycles) {
        mCyclesOld2 = mCyclesOld1;
        mCyclesOld1 = this.mCycles;
        this.mCycles = mCycles;
    }

    public int getmStatus() {
        return mStatus;
    }

    /**
     * Status has no history, unlike the numeric readings.
     */
    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;

    }

    public int getmSoc() {
        return mSoc;
    }

    /**
     * Same shift as the other history setters: the previous soc moves to Old1 and the older one to
     * Old2.
     */
    public void setmSoc(int mSoc) {

        mSocOld2 = mSocOld1;
        mSocOld1 = this.mSoc;
        this.mSoc = mSoc;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        mTemperatureOld2 = mTemperatureOld1;
        mTemperatureOld1 = this.mTemperature;
        this.mTemperature = mTemperature;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }

    public void setmBatteryType(int mBatteryType) {
        this.mBatteryType = mBatteryType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getmGetInfoStatus() {
        return mGetInfoStatus;
    }

    public void setmGetInfoStatus(int mGetInfoStatus) {
        this.mGetInfoStatus = mGetInfoStatus;
    }

    public int getmCapacityOld1() {
        return mCapacityOld1;
    }

    public int getmCapacityOld2() {
        return mCapacityOld2;
    }

    public int getmCurrentOld1() {
        return mCurrentOld1;
    }

    public int getmCurrentOld2() {
        return mCurrentOld2;
    }

    public int getmCyclesOld1() {
        return mCyclesOld1;
    }

    public int getmCyclesOld2() {
        return mCyclesOld2;
    }

    public int getmSocOld1() {
        return mSocOld1;
    }

    public int getmSocOld2() {
        return mSocOld2;
    }

    public int getmTemperatureOld1() {
        return mTemperatureOld1;
    }

    public int getmTemperatureOld2() {
        return mTemperatureOld2;
    }

    public int getmVoltageOld1() {
        return mVoltageOld1;
    }

    public int getmVoltageOld2() {
        return mVoltageOld2;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one method must
     * be mirrored in the other. The Old1 and Old2 fields are not in the parcel, so they start at 0
     * in the rebuilt object.
     */
    protected BatteryEntity(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mCurrent = in.readInt();
        mVoltage = in.readInt();
        mCapacity = in.readInt();
        mCycles = in.readInt();
        mStatus = in.readInt();
        mSoc = in.readInt();
        mTemperature = in.readInt();
        rssi = in.readInt();
        mBatteryType = in.readInt();
        msg = in.readString();
        mGetInfoStatus = in.readInt();
        afe_status = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the wire layout that the Parcel constructor relies on: device,
        // seven ints, type, msg, mGetInfoStatus, afe_status.
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(mCurrent);
        dest.writeInt(mVoltage);
        dest.writeInt(mCapacity);
        dest.writeInt(mCycles);
        dest.writeInt(mStatus);
        dest.writeInt(mSoc);
        dest.writeInt(mTemperature);
        dest.writeInt(rssi);
        dest.writeInt(mBatteryType);
        dest.writeString(msg);
        dest.writeInt(mGetInfoStatus);
        dest.writeInt(afe_status);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BatteryEntity> CREATOR = new Parcelable.Creator<BatteryEntity>() {
        @Override
        public BatteryEntity createFromParcel(Parcel in) {
            return new BatteryEntity(in);
        }

        @Override
        public BatteryEntity[] newArray(int size) {
            return new BatteryEntity[size];
        }
    };
}
