/*
 * Turns one wave sample into an IR pulse value. Its time offset is copied as is, and its first
 * four bytes are read as a little-endian float.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IRPulseWaveData {
    private int     diffTime;
    private float   value;

    public IRPulseWaveData(final WaveData.SingleWaveData waveData) {
        diffTime = waveData.getDiffTime();

        ByteBuffer  buf = ByteBuffer.wrap(waveData.getWaveData());
        buf.order(ByteOrder.LITTLE_ENDIAN);
        value = buf.getFloat();
   }

    public int getDiffTime() {
        return diffTime;
    }

    public float getValue() {
        return value;
    }
}
