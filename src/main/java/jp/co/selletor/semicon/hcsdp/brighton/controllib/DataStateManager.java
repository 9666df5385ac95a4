/*
 * Tracks which notification kinds are switched on for the sensor and keeps a wave-data descriptor
 * in step with them. setDataState records a type's on/off state. Heart rate, activity meter and
 * pulse oximeter each own a flag, while the four wave kinds each toggle a slot in one shared
 * WaveDataDescriptor and together drive a single wave flag. getDataTypeState reads the flags back,
 * and getWaveDataDescriptorValue yields the descriptor bytes. LibraryController.updateReceiveData
 * calls setDataState once per map entry, then asks the controller to apply notifications.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

public class DataStateManager {
    private boolean         hrClientConfigDescriptor    = false;
    private boolean         amClientConfigDescriptor    = false;
    /**
     * Shared by all five wave-related types: enabling any of them sets it, and a disable clears it
     * only when all four descriptor slots are off.
     */
    private boolean         waveClientConfigDescriptor  = false;
    private boolean         poClientConfigDescriptor    = false;
    /**
     * Holds one on/off setting and one format value per wave kind, at indices 0 to 3 as written by
     * setWaveTypeState; it is created once and never reassigned in this class.
     */
    private WaveDataDescriptor  waveDataDescriptor      = new WaveDataDescriptor();

    /**
     * Types that match no case, such as SLEEP_DATA, fall through the switch and change nothing.
     */
    protected void setDataState(final BleConstants.NotificationDataType dataType, final boolean enabled) {
        switch (dataType) {
            case HEART_RATE:
                hrClientConfigDescriptor = enabled;
                break;
            case ACTIVITY_METER:
                amClientConfigDescriptor = enabled;
                break;
            case ACC_VALUE_DATA:
                // The slot is updated before the check below, so disabling the last active slot
                // finds all four off and clears the wave flag. Example: with slots 0 and 1 on,
                // disabling ACC_VALUE_DATA leaves slot 1 on and the flag stays true; disabling
                // PULSE_WAVE_DATA next clears it.
                setWaveTypeState(BleConstants.WaveType.ACC_VALUE_DATA, enabled);
                if(enabled == true) {
                    waveClientConfigDescriptor = true;
                }else{
                    if (waveDataDescriptor.getIdSetting(0) ||       // Acceleration
                        waveDataDescriptor.getIdSetting(1) ||       // PPG
                        waveDataDescriptor.getIdSetting(2) ||       // Red LED
                        waveDataDescriptor.getIdSetting(3)          // IR LED
                        ) {
                        // 何もしない
                    } else {
                        waveClientConfigDescriptor = false;
                    }
                }
                break;
            case PULSE_WAVE_DATA:
                // Same pattern as ACC_VALUE_DATA, applied to slot 1.
                setWaveTypeState(BleConstants.WaveType.PULSE_WAVE_DATA, enabled);
                if(enabled == true) {
                    waveClientConfigDescriptor = true;
                }else{
                    if (waveDataDescriptor.getIdSetting(0) ||       // Acceleration
                        waveDataDescriptor.getIdSetting(1) ||       // PPG
                        waveDataDescriptor.getIdSetting(2) ||       // Red LED
                        waveDataDescriptor.getIdSetting(3)          // IR LED
                        ) {
                        // 何もしない
                    } else {
                        waveClientConfigDescriptor = false;
                    }
                }
                break;
            // Unlike the other wave kinds, this touches no descriptor slot: enabling only raises
            // the shared flag, and disabling lowers it only if no slot is on.
            case WAVE_DATA :
                if(enabled == true) {
                    waveClientConfigDescriptor = true;
                }else{
                    if (waveDataDescriptor.getIdSetting(0) ||       // Acceleration
                        waveDataDescriptor.getIdSetting(1) ||       // PPG
                        waveDataDescriptor.getIdSetting(2) ||       // Red LED
                        waveDataDescriptor.getIdSetting(3)          // IR LED
                        ) {
                        // 何もしない
                    } else {
                        waveClientConfigDescriptor = false;
                    }
                }
                break;
            case PULSE_OXIMETER_DATA:
                poClientConfigDescriptor = enabled;
                break;
            case RED_WAVE_DATA :
                // Same pattern as ACC_VALUE_DATA, applied to slot 2.
                setWaveTypeState(BleConstants.WaveType.RED_WAVE_DATA, enabled);
                if(enabled == true) {
                    waveClientConfigDescriptor = true;
                }else{
                    if (waveDataDescriptor.getIdSetting(0) ||       // Acceleration
                        waveDataDescriptor.getIdSetting(1) ||       // PPG
                        waveDataDescriptor.getIdSetting(2) ||       // Red LED
                        waveDataDescriptor.getIdSetting(3)          // IR LED
                        ) {
                        // 何もしない
                    } else {
                        waveClientConfigDescriptor = false;
                    }
                }
                break;
            case IR_WAVE_DATA :
                // Same pattern as ACC_VALUE_DATA, applied to slot 3.
                setWaveTypeState(BleConstants.WaveType.IR_WAVE_DATA, enabled);
                if(enabled == true) {
                    waveClientConfigDescriptor = true;
                }else{
                    if (waveDataDescriptor.getIdSetting(0) ||       // Acceleration
                        waveDataDescriptor.getIdSetting(1) ||       // PPG
                        waveDataDescriptor.getIdSetting(2) ||       // Red LED
                        waveDataDescriptor.getIdSetting(3)          // IR LED
                        ) {
                        // 何もしない
                    } else {
                        waveClientConfigDescriptor = false;
                    }
                }
                break;
        }
    }

    /**
     * Returns false for any type without a case. All five wave kinds report the same shared flag,
     * so IR_WAVE_DATA reads true while only acceleration is enabled.
     */
    protected boolean getDataTypeState(final BleConstants.NotificationDataType dataType) {
        boolean dataState = false;
        switch (dataType) {
            case HEART_RATE:
                dataState = hrClientConfigDescriptor;
                break;
            case ACTIVITY_METER:
                dataState = amClientConfigDescriptor;
                break;
            case ACC_VALUE_DATA:
            case PULSE_WAVE_DATA:
            case WAVE_DATA :
                dataState = waveClientConfigDescriptor;
                break;
            case PULSE_OXIMETER_DATA:
                dataState = poClientConfigDescriptor;
                break;
            case RED_WAVE_DATA :
            case IR_WAVE_DATA :
                dataState = waveClientConfigDescriptor;
                break;
        }

        return dataState;
    }

    /**
     * Writes the on/off setting and a fixed format value for the chosen slot: 6 for slot 0 and 2
     * for slots 1 to 3. The format is written on disable as well as on enable.
     */
    private void setWaveTypeState(final BleConstants.WaveType waveType, final boolean enabled) {
        switch (waveType) {
            case ACC_VALUE_DATA :
                waveDataDescriptor.setIdSetting(0, enabled);                                                    // ParameterCode0をON/OFF
                waveDataDescriptor.setDataformat(0, 6);
                break;
            case PULSE_WAVE_DATA:
                waveDataDescriptor.setIdSetting(1, enabled);                                                    // ParameterCode1をON/OFF
                waveDataDescriptor.setDataformat(1, 2);
                break;
            case RED_WAVE_DATA:
                waveDataDescriptor.setIdSetting(2, enabled);                                                    // ParameterCode2をON/OFF
                waveDataDescriptor.setDataformat(2, 2);
                break;
            case IR_WAVE_DATA:
                waveDataDescriptor.setIdSetting(3, enabled);                                                    // ParameterCode3をON/OFF
                waveDataDescriptor.setDataformat(3, 2);
                break;
        }
    }

    /**
     * Serialises the current slot settings through WaveDataDescriptor, so call it after
     * setDataState to get bytes that reflect the latest changes.
     */
    protected byte[] getWaveDataDescriptorValue() {
        return waveDataDescriptor.getWaveDataDescriptor();
    }

    /**
     * Returns the shared instance itself, so changes a caller makes to it show up in later
     * getWaveDataDescriptorValue results.
     */
    protected WaveDataDescriptor getWaveDataDescriptor() {
        return  (null == waveDataDescriptor) ?
                new WaveDataDescriptor() :
                waveDataDescriptor;
    }
}
