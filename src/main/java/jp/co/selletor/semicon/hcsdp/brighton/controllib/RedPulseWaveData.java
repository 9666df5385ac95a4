/*
 * Wraps one waveform sample: it copies the sample's time difference and reads the first four bytes
 * of its raw data as a little-endian IEEE 754 float.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RedPulseWaveData {
    private int diffTime;
    private float value;

    public RedPulseWaveData(WaveData.SingleWaveData singleWaveData) {
        diffTime = singleWaveData.getDiffTime();
        ByteBuffer byteBuffer = ByteBuffer.wrap(singleWaveData.getWaveData());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        value = byteBuffer.getFloat();
    }

    public int getDiffTime() {
        return diffTime;
    }

    public float getValue() {
        return value;
    }
}
