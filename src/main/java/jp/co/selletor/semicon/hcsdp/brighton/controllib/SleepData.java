package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;

/**
 * One sleep record: byte 0 the sleep value, bytes 1-7 the start and bytes 8-14 the end, in the
 * layout of the period that getSleepInformation writes.
 */
public class SleepData {
    private int value;
    private Calendar startTime;
    private Calendar endTime;

    public SleepData(BluetoothGattCharacteristic characteristic) {
        value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        startTime = getCalendar(characteristic, 1);
        endTime = getCalendar(characteristic, 8);
    }

    /**
     * Reads the 7-byte date and time at offset: year UINT16 little-endian, then month (1-12), day,
     * hour, minute and second, one byte each. Built as BleController builds the sensor clock.
     */
    static Calendar getCalendar(BluetoothGattCharacteristic characteristic, int offset) {
        int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
        int[] fields = new int[5];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2 + i);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, fields[0] - 1, fields[1], fields[2], fields[3], fields[4]);
        return calendar;
    }

    public int getValue() {
        return value;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }
}
