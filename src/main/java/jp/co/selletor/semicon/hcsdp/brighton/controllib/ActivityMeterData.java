/*
 * Decodes one BLE characteristic value into activity readings. A flags byte at offset 0 selects
 * the byte layout that follows, and the constructor fills only the fields of that layout, leaving
 * the rest at their defaults. Instances can be built only inside this package or by subclasses,
 * and are then read through the getters.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ActivityMeterData {

    private static final String TAG = "HCSDP_COLLECTORLIB";

    /**
     * The -1 defaults are overwritten as soon as the constructor reads the flags byte.
     */
    private int dataFormat        = -1;
    private int energyFormat      = -1;
    /**
     * unixtime is set only for formats 0 and 1, year through second only for format 2, and
     * diffTime through totalEnergyConsumption only for format 4; any other format leaves all of
     * them at 0.
     */
    private long unixtime         = 0;
    private int diffTime          = 0;
    private int totalSteps        = 0;
    private int totalDistance     = 0;
    private int totalEnergyConsumption = 0;
    private int year              = 0;
    private short month           = 0;
    private short day             = 0;
    private short hour            = 0;
    private short minute          = 0;
    private short second          = 0;

    protected ActivityMeterData(BluetoothGattCharacteristic chara){
        byte[] value = null;

        // Low four bits give the layout and bits 4-5 the energy format, e.g. flags 0x14 gives
        // dataFormat 4 and energyFormat 1. A value shorter than an offset read here makes
        // getIntValue return null, and unboxing that throws NullPointerException.
        int flags = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
        Log.d(TAG,"Flags is " + flags);
        dataFormat = flags & 0x0F;
        energyFormat = (flags >> 4) & 0x03;
        if(dataFormat == 0){
            Log.d(TAG,"Data Format is 32bitTime");
            // Bytes 1-4 are read as an unsigned little-endian 32-bit number.
            unixtime = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,1);
        } else if(dataFormat == 1){
            Log.d(TAG,"Data Format is 64bitTime");
            // Bytes 1-8 hold the 64-bit time; the copy throws if the value has fewer than nine
            // bytes.
            value = new byte[8];
            System.arraycopy(chara.getValue(),1,value,0,8);
            // Little-endian, like the getIntValue fields; ByteBuffer's default is big-endian.
            unixtime = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getLong();
        } else if(dataFormat == 2){
            Log.d(TAG,"Data Format is FormatedTime");
            // Year takes bytes 1-2, then month, day, hour, minute and second take one byte each at
            // offsets 3 to 7; unixtime stays 0 in this layout.
            year = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,1);
            month = (short)chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,3).intValue();
            day = (short)chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,4).intValue();
            hour = (short)chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,5).intValue();
            minute = (short)chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,6).intValue();
            second = (short)chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,7).intValue();
        } else if(dataFormat == 4) {
            Log.d(TAG,"Data Format is Activity Data");
            // Layout: diffTime at bytes 1-2, steps 3-6, distance 7-10, energy 11-14, so this
            // format needs a 15-byte value.
            diffTime = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16,1);
            totalSteps = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,3);
            totalDistance = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,7);
            totalEnergyConsumption = chara.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32,11);
        }

        Log.d(TAG,"DataFormat:" + dataFormat + ",EnergyFormat:" + energyFormat + ",UnixTime:" + unixtime + ",DiffTime:" + diffTime
            + ",TotalSteps:" + totalSteps + ",totalDistance:" + totalDistance + ",TotalEnergyConsumption:" + totalEnergyConsumption);
    }

    /**
     * Each getter returns the default above when the decoded layout did not set its field.
     */
    public int getDataFormat(){
        return dataFormat;
    }
    public int getEnergyFormat(){
        return energyFormat;
    }
    public long getUnixtime(){
        return unixtime;
    }
    public int getDiffTime(){
        return diffTime;
    }
    public int getTotalSteps(){
        return totalSteps;
    }
    public int getTotalDistance(){
        return totalDistance;
    }
    public int getTotalEnergyConsumption(){
        return totalEnergyConsumption;
    }
    public int getYear(){
        return year;
    }
    public short getMonth(){
        return month;
    }
    public short getDay(){
        return day;
    }
    public short getHour(){
        return hour;
    }
    public short getMinute(){
        return minute;
    }
    public short getSecond(){
        return second;
    }
}
