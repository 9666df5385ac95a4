package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;

/**
 * One hypnagogic record: byte 0 the value, bytes 1-7 its time in SleepData's layout.
 */
public class HypnagogicData {
    private int value;
    private Calendar time;

    public HypnagogicData(BluetoothGattCharacteristic characteristic) {
        value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        time = SleepData.getCalendar(characteristic, 1);
    }

    public int getValue() {
        return value;
    }

    public Calendar getTime() {
        return time;
    }
}
