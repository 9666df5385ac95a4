/*
 * Turns one wave record, as WaveData splits it out, into an acceleration sample. The time since
 * the previous sample is copied, then x, y and z are read in turn as floats, so the record must
 * hold at least 12 bytes (data format 6).
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One acceleration sample: x, y and z as little-endian floats in the first 12 bytes.
 */
public class AccelerationWaveData {
    private int diffTime;
    private float x;
    private float y;
    private float z;

    public AccelerationWaveData(WaveData.SingleWaveData singleWaveData) {
        diffTime = singleWaveData.getDiffTime();
        ByteBuffer byteBuffer = ByteBuffer.wrap(singleWaveData.getWaveData());
        // Without this, ByteBuffer reads big-endian and the three floats come out scrambled.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        x = byteBuffer.getFloat();
        y = byteBuffer.getFloat();
        z = byteBuffer.getFloat();
    }

    public int getDiffTime() {
        return diffTime;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
