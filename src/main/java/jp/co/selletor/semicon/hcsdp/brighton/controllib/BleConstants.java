/*
 * Groups the enum types shared in this package: measurement and firmware kinds, advertised
 * functions, characteristic read and write targets, status parameters, notification and wave
 * kinds, plus the log tag.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

public class BleConstants {
    public static final String TAG = "HCSDP_COLLECTORLIB";
    public enum HRMeasurementType {
        HR_MEASUREMENT_CONTROL_ECG,
        HR_MEASUREMENT_CONTROL_PULSE,
    };
    public enum FWType {
       FW_TYPE_MONITOR,
       FW_TYPE_UNKNOWN
    };
    /**
     * BleScanManager.getFunctionTypeList produces only the first five constants, from bits 0x01
     * through 0x10 of an advertised mask; FUNC_TYPE_RED_PULSE and FUNC_TYPE_IR_PULSE are not
     * produced there.
     */
    public enum FunctionType {
        FUNC_TYPE_ACTIVITY,
        FUNC_TYPE_PULSE,
        FUNC_TYPE_ECG,
        FUNC_TYPE_SLEEP,
        FUNC_TYPE_PO,
        FUNC_TYPE_RED_PULSE,
        FUNC_TYPE_IR_PULSE
    };
    public enum ReadCharacteristicDataType {
        DEVICE_INFORMATION,
        SLEEP_MODE,
        SENSOR_CLOCK,
        PO_FEATURES
    };
    public enum WriteCharacteristicDataType {
        ACTIVITY_CONTROL,
        HEART_RATE_CONTROL,
        SLEEP_MODE,
        CLEAR_SLEEP_INFO,
        SENSOR_CLOCK
    };
    /**
     * Passed through the StatusParamType overload of BleCallback.callbackOnSensorDataReceived.
     */
    public enum StatusParamType {
        SLEEP_MODE_STATUS,
        ACTIVITY_METS
    };
    public enum NotificationDataType {
        HEART_RATE,
        ACTIVITY_METER,
        WAVE_DATA,
        ACC_VALUE_DATA,
        PULSE_WAVE_DATA,
        SLEEP_DATA,
        HYPNAGOGIC_DATA,
        PULSE_OXIMETER_DATA,
        RED_WAVE_DATA,
        IR_WAVE_DATA
    };
    public enum WaveType {
        ACC_VALUE_DATA,
        PULSE_WAVE_DATA,
        RED_WAVE_DATA,
        IR_WAVE_DATA
    }
}
