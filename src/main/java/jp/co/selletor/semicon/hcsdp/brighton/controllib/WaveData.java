package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Splits one wave data value into its records. Each record is the wave id (UINT8), the time since
 * the previous sample (UINT16) and a sample of (data format x 2) bytes, the data format being the
 * one the wave data descriptor gives for that id.
 */
public class WaveData {

    public static class SingleWaveData {
        private final int id;
        private final int diffTime;
        private final byte[] waveData;

        SingleWaveData(final int id, final int diffTime, final byte[] waveData) {
            this.id = id;
            this.diffTime = diffTime;
            this.waveData = waveData;
        }

        public int getId() {
            return id;
        }

        public int getDiffTime() {
            return diffTime;
        }

        public byte[] getWaveData() {
            return waveData;
        }
    }

    private ArrayList<SingleWaveData> waveDataList = new ArrayList<SingleWaveData>();

    /**
     * Parsing stops at an id that has no data format, or where fewer bytes remain than the record
     * needs; the records before it are kept.
     */
    public WaveData(BluetoothGattCharacteristic characteristic, WaveDataDescriptor descriptor) {
        byte[] value = characteristic.getValue();
        int index = 0;

        while (index + 3 <= value.length) {
            int id = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index);
            int format = (id < 4) ? descriptor.getDataformat(id) : 0;
            int end = index + 3 + format * 2;
            if (format == 0 || end > value.length) {
                Log.d("HCSDP_COLLECTORLIB", "Wave data parsing stopped at id " + id);
                break;
            }
            int diffTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index + 1);
            waveDataList.add(new SingleWaveData(id, diffTime, Arrays.copyOfRange(value, index + 3, end)));
            index = end;
        }
    }

    public ArrayList<SingleWaveData> getWaveDataList() {
        return waveDataList;
    }
}
