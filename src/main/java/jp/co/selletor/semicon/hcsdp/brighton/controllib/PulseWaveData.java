package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One PPG sample: a little-endian float in the first 4 bytes, as in RedPulseWaveData.
 */
public class PulseWaveData {
    private int diffTime;
    private float value;

    public PulseWaveData(WaveData.SingleWaveData singleWaveData) {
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
