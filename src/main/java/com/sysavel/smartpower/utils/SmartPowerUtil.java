/*
 * Decodes battery frames sent as ASCII hexadecimal text. broadcastUpdate collects incoming byte
 * chunks into a static buffer through a three-state machine: it waits for a start byte, collects
 * the frame, then verifies it. It checks the checksum, returns the verified frame as a string and
 * caches status, charge and current in static fields. handleMessage and getBatteryInfo read
 * strings laid out with the same field offsets: one fills a BatteryEntity, the other builds a list
 * of per-cell voltages. Numeric fields are hex character pairs with the low byte first, decoded by
 * Asciitochar.
 */
package com.sysavel.smartpower.utils;

import android.util.Log;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.entity.BatteryInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smartpower.topband.lib_ble.BleApplication;

public class SmartPowerUtil {

    private static final String TAG = "SmartPowerUtil";
    /**
     * Parser states: waiting for the start byte, collecting the frame, and verifying it.
     */
    private static final byte SOI=1; 	               //Start of Information  获取包头
    private static final byte INFO=2; 	           //Information			 获取信息
    private static final byte EOI=3; 	 	           //End of Information	 获取包尾
    /**
     * Last decoded values, written only when a frame passes the checksum; soc_pre and Status_Pre
     * are not written in this class.
     */
    static int soc=0;
    static int soc_pre=0;
    static int Current=0;
    static int Status=0;
    static int Status_Pre=0;
    /**
     * The next write position in RevBuf; it lasts between calls, so one frame may arrive split
     * over several chunks, which must be passed in arrival order.
     */
    static int Revindex=0;
    /**
     * The buffer length just after a terminator byte; the checksum trailer is found by counting
     * back from it.
     */
    static int end=0;	//信息结束
    static byte RecvDataType=SOI;//默认接收包头
    /**
     * Holds one frame; 121 bytes is the longest length accepted.
     */
    static byte[] RevBuf=new byte[122];

    public static String broadcastUpdate(byte[] rawData) {
        // Stays empty unless a frame is verified during this call; if several are, the last one is
        // returned.
        String cmdData = "";
        Log.e(TAG, "data: " + Arrays.toString(rawData));
        if (rawData != null && rawData.length > 0) {
            for (int i = 0; i < rawData.length; i++) {
                // Restarts the parser before it could write past the end of the 122-byte RevBuf.
                if (Revindex > 121) {
                    Revindex = 0;
                    end = 0;
                    RecvDataType = SOI;
                }
                switch (RecvDataType) {
                    case SOI:
                        // Bytes before the start byte 0x6F are dropped; the start byte itself is
                        // stored at index 0.
                        if (rawData[i] == 0x6F) {//6F = o
                            Log.e(TAG, "start=== " + rawData[i]);
                            RecvDataType = INFO;
                            RevBuf[Revindex++] = rawData[i];
                        }
                        break;
                    case INFO:
                        RevBuf[Revindex++] = rawData[i];
                        // 0x00 and 0x11 act as terminators; end follows each terminator until it
                        // reaches 6 or more, then stays at that position.
                        if ((rawData[i] == 0x00) || (rawData[i] == 0x11)) {
                            Log.e(TAG, "end=== " + rawData[i]);
                            if (end < 6)
                                end = Revindex;

                            // A terminator ends the frame only when the frame is exactly 66, 88 or
                            // 121 bytes long; otherwise collection continues.
                            if (Revindex == 121 || Revindex == 66 || Revindex == 88) {
                                RecvDataType = EOI;
                            }

                        }
                        break;

                    // This branch runs on the byte after the frame, which is consumed and not
                    // stored, so a frame is verified only when one more byte arrives.
                    case EOI:

                        short Chksum = 0;
                        // Adds each hex pair from index 1 up to the four-character trailer into a
                        // 16-bit sum; e.g. a body "1234" gives 0x12 + 0x34 = 0x46.
                        for (int j = 1; j < end - 5; j += 2) {
                            Chksum += Asciitochar(RevBuf[j], RevBuf[j + 1]);
                        }

                        for (int k = 0; k < RevBuf.length; k++) {
                            LogHelper.i("test", "broadcastUpdate==" + k + ":" + RevBuf[k]);
                        }

                        Log.d(TAG, "broadcastUpdate: Chksum==" + Chksum);
                        Log.d(TAG, "broadcastUpdate: " + ((Asciitochar(RevBuf[end - 5], RevBuf[end - 4]) << 8) + Asciitochar(RevBuf[end - 3], RevBuf[end - 2])));
                        Log.d(TAG, "broadcastUpdate: end==" + end);

                        // The trailer at end-5..end-2 is four hex characters read high byte first,
                        // so the body above matches the trailer "0046" ((0x00 << 8) + 0x46).
                        if (Chksum == (Asciitochar(RevBuf[end - 5], RevBuf[end - 4]) << 8) + Asciitochar(RevBuf[end - 3], RevBuf[end - 2])) {

                            // The returned string covers the whole buffer, start byte included, so
                            // index 1 is the first hex character in the offsets decoded below.
                            cmdData = new String(RevBuf, 0, Revindex);

                            Status = Asciitochar(RevBuf[37], RevBuf[38]);


                            // Multi-byte fields are little-endian: the pair at 29-30 is the low
                            // byte and 31-32 the high byte.
                            soc = Asciitochar(RevBuf[31], RevBuf[32]);
                            soc <<= 8;
                            soc += Asciitochar(RevBuf[29], RevBuf[30]);

                            // Current spans 4 bytes (hex characters 9-16), built from the highest
                            // pair down.
                            Current = Asciitochar(RevBuf[15], RevBuf[16]);
                            Current <<= 8;
                            Current += Asciitochar(RevBuf[13], RevBuf[14]);
                            Current <<= 8;
                            Current += Asciitochar(RevBuf[11], RevBuf[12]);
                            Current <<= 8;
                            Current += Asciitochar(RevBuf[9], RevBuf[10]);
                        }
                        // The parser restarts after every verification, whether or not the
                        // checksum matched.
                        Revindex = 0;
                        end = 0;
                        RecvDataType = SOI;
                        break;
                }
            }
        }
        return cmdData;
    }

    /**
     * Turns two ASCII hex characters into one value from 0 to 255. Only digits and uppercase A-F
     * count; any other character, lowercase included, adds 0. E.g. 'A','5' gives (10 << 4) + 5 =
     * 165.
     */
    public static int Asciitochar(byte hi, byte lo) {
        int data = 0;
        if ((hi >= 0x30) && (hi <= 0x39)) {
            data = hi - '0';
        } else if ((hi >= 'A') && (hi <= 'F')) {
            data = hi - 'A' + 10;
        } else {
            data = 0;
        }
        data <<= 4;
        if ((lo >= 0x30) && (lo <= 0x39)) {
            data += lo - '0';
        } else if ((lo >= 'A') && (lo <= 'F')) {
            data += lo - 'A' + 10;
        } else {
            data += 0;
        }
        return data;
    }

    public static boolean handleMessage(String message, BatteryEntity batteryEntity) {
        int voltage, current, capacity, cycles, soc, temperature, status, afe_status;

        // Empty messages are rejected and the entity is left as it was.
        if (batteryEntity == null || message == null || "".equals(message)) {
            return false;
        }
        LogHelper.i("test", "handleMessage==" + message);
        byte[] RevBuf = message.getBytes();

        // 43 characters cover every field up to afe_status at 41-42, and characters 39-40 are not
        // read; shorter messages return false without changes.
        if (RevBuf.length >= 43) {
            // voltage is 4 bytes, low byte first, from characters 1-8; e.g. "A0860100" gives
            // 0x000186A0 = 100000.
            voltage = Asciitochar(RevBuf[7], RevBuf[8]);
            voltage <<= 8;
            voltage += Asciitochar(RevBuf[5], RevBuf[6]);
            voltage <<= 8;
            voltage += Asciitochar(RevBuf[3], RevBuf[4]);
            voltage <<= 8;
            voltage += Asciitochar(RevBuf[1], RevBuf[2]);

            current = Asciitochar(RevBuf[15], RevBuf[16]);
            current <<= 8;
            current += Asciitochar(RevBuf[13], RevBuf[14]);
            current <<= 8;
            current += Asciitochar(RevBuf[11], RevBuf[12]);
            current <<= 8;
            current += Asciitochar(RevBuf[9], RevBuf[10]);

            capacity = Asciitochar(RevBuf[23], RevBuf[24]);
            capacity <<= 8;
            capacity += Asciitochar(RevBuf[21], RevBuf[22]);
            capacity <<= 8;
            capacity += Asciitochar(RevBuf[19], RevBuf[20]);
            capacity <<= 8;
            capacity += Asciitochar(RevBuf[17], RevBuf[18]);

            cycles = Asciitochar(RevBuf[27], RevBuf[28]);
            cycles <<= 8;
            cycles += Asciitochar(RevBuf[25], RevBuf[26]);

            soc = Asciitochar(RevBuf[31], RevBuf[32]);
            soc <<= 8;
            soc += Asciitochar(RevBuf[29], RevBuf[30]);

            temperature = Asciitochar(RevBuf[35], RevBuf[36]);
            temperature <<= 8;
            temperature += Asciitochar(RevBuf[33], RevBuf[34]);

            status = Asciitochar(RevBuf[37], RevBuf[38]);

            afe_status = Asciitochar(RevBuf[41], RevBuf[42]);
            Log.e("SmartPowerUtil", "afe_status: " + afe_status);
            batteryEntity.setAfe_status(afe_status);
            batteryEntity.setmVoltage(voltage);
            batteryEntity.setmCurrent(current);
            batteryEntity.setmSoc(soc);
            // capacity/cycles 与旧值相差过大时不更新



                if (batteryEntity.getmCapacityOld1() > 0) {
                    // Once an earlier capacity exists, a new reading is kept only when it is
                    // within 10000 of both stored old values; otherwise the previous capacity
                    // stays.
                    if ((Math.abs(capacity - batteryEntity.getmCapacityOld1()) < 10000) && (Math.abs(capacity - batteryEntity.getmCapacityOld2()) < 10000)) {
                        batteryEntity.setmCapacity(capacity);
                    }
                } else {
                    batteryEntity.setmCapacity(capacity);
                }

                if (batteryEntity.getmCyclesOld1() > 0) {
                    // Cycles must differ by at most 1 from both old values; a jump of 2 or more is
                    // ignored.
                    if ((Math.abs(cycles - batteryEntity.getmCyclesOld1()) < 2) && (Math.abs(cycles - batteryEntity.getmCyclesOld2()) < 2)) {
                        batteryEntity.setmCycles(cycles);
                    }
                } else {
                    batteryEntity.setmCycles(cycles);
                }

                batteryEntity.setmStatus(status);
                batteryEntity.setmTemperature(temperature);
                // The battery type is the message length, e.g. 66, 88 or 121 for the frame sizes
                // getBatteryInfo recognises.
                batteryEntity.setmBatteryType(message.length());
                batteryEntity.setMsg(message);

                LogHelper.i("test", "voltage==" + voltage + "==current==" + current + "==soc==" + soc + "==capacity==" + capacity + "==cycles==" + cycles + "==status==" + status + "==temperature==" + temperature + "==str.length()==" + message.length());


            // Returns true whenever the message was long enough, even if capacity or cycles were
            // not updated.
            return true;
        }
        return false;
    }


    public static List<BatteryInfoEntity> getBatteryInfo(String str) {
        List<BatteryInfoEntity> datas = new ArrayList<>();

        // A null string returns an empty list, as does any length other than 66, 88 or 121.
        if (str == null) return datas;
        byte[] RevBuf = str.getBytes();

        int Voltages[];


        // The frame length gives the cell count: 66 means 4 cells, 88 means 8 and 121 means 16.
        if (str.length() == 66) {  //4串
            Voltages = new int[4];
            for (int i = 0; i < 4; i++) {
                // Cell i takes 4 hex characters starting at 45 + 4i, low byte first; e.g. cell 2
                // (i = 1) reads its low byte from 49-50 and its high byte from 51-52.
                Voltages[i] = Asciitochar(RevBuf[(47 + i * 4)], RevBuf[(48 + i * 4)]);
                Voltages[i] <<= 8;
                Voltages[i] += Asciitochar(RevBuf[(45 + i * 4)], RevBuf[(46 + i * 4)]);
                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                // Each cell name is a string resource plus a 1-based index, read through the
                // application context held by BleApplication.
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (i + 1);
                batteryBean.mv = Integer.toString(Voltages[i]) + "mV";
                batteryBean.progressbar = Voltages[i];
                // Asciitochar never returns a negative value, so in the 4-cell case every cell is
                // listed, zero readings included.
                if (Voltages[i] >= 0)
                datas.add(batteryBean);
            }

        } else if (str.length() == 88) { //8串
            Voltages = new int[8];
            for (int i = 0; i < 8; i++) {
                Voltages[i] = Asciitochar(RevBuf[(47 + i * 4)], RevBuf[(48 + i * 4)]);
                Voltages[i] <<= 8;
                Voltages[i] += Asciitochar(RevBuf[(45 + i * 4)], RevBuf[(46 + i * 4)]);
                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (i + 1);
                batteryBean.mv = Integer.toString(Voltages[i]) + "mV";
                batteryBean.progressbar = Voltages[i];
                // For 8 and 16 cells, cells reading 0 mV are left out, so the list can be shorter
                // than the cell count.
                if (Voltages[i] > 0)
                    datas.add(batteryBean);
            }

        } else if (str.length() == 121) { //16串
            Voltages = new int[16];
            for (int i = 0; i < 16; i++) {
                Voltages[i] = Asciitochar(RevBuf[(47 + i * 4)], RevBuf[(48 + i * 4)]);
                Voltages[i] <<= 8;
                Voltages[i] += Asciitochar(RevBuf[(45 + i * 4)], RevBuf[(46 + i * 4)]);
                BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                batteryBean.name = BleApplication.context.getString(R.string.cell) + (i + 1);
                batteryBean.mv = Integer.toString(Voltages[i]) + "mV";
                batteryBean.progressbar = Voltages[i];
                if (Voltages[i] > 0)
                    datas.add(batteryBean);
            }
        }

        return datas;
    }
	
}
