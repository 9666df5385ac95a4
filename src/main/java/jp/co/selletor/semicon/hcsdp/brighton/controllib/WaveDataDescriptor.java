package jp.co.selletor.semicon.hcsdp.brighton.controllib;

/**
 * Wave data settings for ids 0 to 3 (acceleration, PPG, red LED, IR LED): whether each id is on,
 * and its data format, the number of 16-bit words in one sample. All ids start off, format 0.
 */
public class WaveDataDescriptor {
    private static final int ID_COUNT = 4;

    private final boolean[] idSetting = new boolean[ID_COUNT];
    private final int[] dataformat = new int[ID_COUNT];

    public void setIdSetting(final int id, final boolean enabled) {
        idSetting[id] = enabled;
    }

    public boolean getIdSetting(final int id) {
        return idSetting[id];
    }

    public void setDataformat(final int id, final int format) {
        dataformat[id] = format;
    }

    public int getDataformat(final int id) {
        return dataformat[id];
    }

    /**
     * The value written to the sensor: two bytes per id in id order, 1 or 0 for on or off, then
     * the data format.
     */
    public byte[] getWaveDataDescriptor() {
        byte[] value = new byte[ID_COUNT * 2];
        for (int id = 0; id < ID_COUNT; id++) {
            value[id * 2] = (byte) (idSetting[id] ? 1 : 0);
            value[id * 2 + 1] = (byte) dataformat[id];
        }
        return value;
    }
}
