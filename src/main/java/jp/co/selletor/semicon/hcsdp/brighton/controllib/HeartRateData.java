package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.ArrayList;

/**
 * Decodes one Heart Rate Measurement value. The flags byte decides the heart rate format and which
 * optional fields follow; a field that is not present keeps -1, and the RR list stays empty.
 */
public class HeartRateData {
    private int heartRate = -1;
    private int sensorContactStatus;
    private int energyExpended = -1;
    private ArrayList<Integer> rrIntervals = new ArrayList<Integer>();

    public HeartRateData(BluetoothGattCharacteristic characteristic) {
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Log.d("HCSDP_COLLECTORLIB", "Flags is " + flags);
        int index = 1;

        // Bit 0: heart rate as UINT16 instead of UINT8
        if ((flags & 0x01) != 0) {
            heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            index += 2;
        } else {
            heartRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index);
            index += 1;
        }
        Log.d("HCSDP_COLLECTORLIB", "Heart Rate:" + heartRate);

        // Bits 1-2: sensor contact status
        sensorContactStatus = (flags >> 1) & 0x03;

        // Bit 3: energy expended present
        if ((flags & 0x08) != 0) {
            energyExpended = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            Log.d("HCSDP_COLLECTORLIB", "Energy Expended:" + energyExpended);
            index += 2;
        }

        // Bit 4: RR intervals, one UINT16 each, to the end of the value
        if ((flags & 0x10) != 0) {
            for (; index + 1 < characteristic.getValue().length; index += 2) {
                rrIntervals.add(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index));
            }
            Log.d("HCSDP_COLLECTORLIB", "RR Intervals:" + rrIntervals);
        }
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getSensorContactStatus() {
        return sensorContactStatus;
    }

    public int getEnergyExpended() {
        return energyExpended;
    }

    public ArrayList<Integer> getRrIntervals() {
        return rrIntervals;
    }
}
