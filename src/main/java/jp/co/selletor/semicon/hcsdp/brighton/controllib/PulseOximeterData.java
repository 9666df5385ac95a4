/*
 * Decodes one pulse oximeter measurement from the current value of a Bluetooth GATT
 * characteristic, all in the constructor. A leading flags byte decides which optional fields
 * follow. The constructor walks a running byte offset past each present field in a fixed order, so
 * each field's position depends on the fields before it. When the measurement status word is
 * present, initMeasurementStatus splits its bits into the boolean fields. Every decoded value is
 * logged under one tag, and afterwards the object is only read through getters.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class PulseOximeterData {
    /**
     * Numeric fields start at -1 and keep it when their optional field is absent, so a getter
     * returning -1 means the field was not sent; the booleans likewise stay false when no status
     * word was sent.
     */
    private int flags = -1;
    private float poNormalValue = -1;
    private int poNormalPR= -1;
    private float poFastValue= -1;
    private int poFastPR= -1;
    private float poSlowValue= -1;
    private int poSlowPR= -1;
    private int measurementStatus= -1;
    private boolean measurementOngoing = false;
    private boolean earlyEstimatedData= false;
    private boolean validatedData= false;
    private boolean fullyQualifiedData= false;
    private boolean dataFromMeasurementStorage= false;
    private boolean dataForDemonstration= false;
    private boolean dataForTesting= false;
    private boolean calibrationOngoing= false;
    private boolean measurementUnavailable= false;
    private boolean questionableMeasurementDetected= false;
    private boolean invalidMeasurementDetected= false;
    private int deviceStatus= -1;
    private float pulseAmpIndex= -1;

    /**
     * Reads the characteristic's value once and copies everything into primitive fields, so later
     * changes to the characteristic do not affect this object and each new reading needs a new
     * instance.
     */
    public PulseOximeterData(BluetoothGattCharacteristic characteristic){
        int index = 0;

        // Flags occupy offset 0 as one unsigned byte; bits 0 through 4 gate the optional fields
        // below, and higher bits are not examined.
        flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Log.d("HCSDP_COLLECTORLIB", "Flags is " + flags);

        // dissect normal PO Value
        poNormalValue = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
        // The normal pair is read unconditionally: a 2-byte SFLOAT at offset 1, then the rate as
        // an unsigned 16-bit value at offset 3.
        poNormalPR = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 3);
        Log.d("HCSDP_COLLECTORLIB", "Normal PO Value:" + poNormalValue);
        Log.d("HCSDP_COLLECTORLIB", "Normal PO PR:" + poNormalPR);
        // 5 = 1 flag byte + 2 + 2 for the normal pair; from here on index marks where the next
        // present field starts, so the blocks below must stay in this order.
        index = 5;

        // dissect fast PO Value
        if ((flags & 0x0001) != 0) {
            poFastValue = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
            poFastPR = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index + 2);
            Log.d("HCSDP_COLLECTORLIB", "Fast PO Value:" + poFastValue);
            Log.d("HCSDP_COLLECTORLIB", "Fast PO PR:" + poFastPR);
            index += 4;
        } else {
            Log.d("HCSDP_COLLECTORLIB", "Fast PO field is not present");
        }

        // dissect slow PO Value
        if ((flags & 0x0002) != 0) {
            poSlowValue = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
            poSlowPR = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index + 2);
            Log.d("HCSDP_COLLECTORLIB", "Slow PO Value:" + poSlowValue);
            Log.d("HCSDP_COLLECTORLIB", "Slow PO PR:" + poSlowPR);
            index += 4;
        } else {
            Log.d("HCSDP_COLLECTORLIB", "Slow PO field is not present");
        }

        // dissect measurement status
        if ((flags & 0x0004) != 0) {
            measurementStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index);
            Log.d("HCSDP_COLLECTORLIB", "Measurement Status:" + measurementStatus);
            initMeasurementStatus(measurementStatus);
            index += 2;
        } else {
            Log.d("HCSDP_COLLECTORLIB", "Measurement Status field is not present");
        }

        // dissect device and sensor status (24-bit field)
        if ((flags & 0x0008) != 0) {
            // The 3-byte field is assembled little-endian: the low two bytes as UINT16, ORed with
            // the third byte shifted left 16. Bytes 0x34 0x12 0x05 give 0x051234.
            deviceStatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, index)
                    | (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index + 2) << 16);
            Log.d("HCSDP_COLLECTORLIB", "Device and Sensor Status:" + deviceStatus);
            index += 3;
        } else {
            Log.d("HCSDP_COLLECTORLIB", "Device and Sensor Status field is not present");
        }

        // dissect pulse amplitude index
        if ((flags & 0x00010) != 0) {
            pulseAmpIndex = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, index);
            Log.d("HCSDP_COLLECTORLIB", "Pulse Amplitude Index:" + pulseAmpIndex);
            index += 2;
        } else {
            Log.d("HCSDP_COLLECTORLIB", "Pulse Amplitude Index field is not present");
        }
    }

    public float getPoNormalValue() {
        return poNormalValue;
    }

    public int getPoNormalPR() {
        return poNormalPR;
    }

    /**
     * Returns -1 unless flag bit 0 was set; the same applies to the fast rate.
     */
    public float getPoFastValue() {
        return poFastValue;
    }

    public int getPoFastPR() {
        return poFastPR;
    }

    /**
     * Returns -1 unless flag bit 1 was set; the same applies to the slow rate.
     */
    public float getPoSlowValue() {
        return poSlowValue;
    }

    public int getPoSlowPR() {
        return poSlowPR;
    }

    public int getMeasurementStatus() {
        return measurementStatus;
    }

    /**
     * Holds the assembled 24-bit value, between 0 and 0xFFFFFF when flag bit 3 was set, otherwise
     * -1.
     */
    public int getDeviceStatus() {
        return deviceStatus;
    }

    public float getPulseAmpIndex() {
        return pulseAmpIndex;
    }

    /**
     * These booleans reflect the status word only when flag bit 2 was set; otherwise they stay
     * false, which cannot be told apart from a status word with those bits clear.
     */
    public boolean isMeasurementOngoing() {
        return measurementOngoing;
    }

    public boolean isEarlyEstimatedData() {
        return earlyEstimatedData;
    }

    public boolean isValidatedData() {
        return validatedData;
    }

    public boolean isFullyQualifiedData() {
        return fullyQualifiedData;
    }

    public boolean isDataFromMeasurementStorage() {
        return dataFromMeasurementStorage;
    }

    public boolean isDataForDemonstration() {
        return dataForDemonstration;
    }

    public boolean isDataForTesting() {
        return dataForTesting;
    }

    public boolean isCalibrationOngoing() {
        return calibrationOngoing;
    }

    public boolean isMeasurementUnavailable() {
        return measurementUnavailable;
    }

    public boolean isQuestionableMeasurementDetected() {
        return questionableMeasurementDetected;
    }

    public boolean isInvalidMeasurementDetected() {
        return invalidMeasurementDetected;
    }

    /**
     * Maps status bits 5 through 15 (0x0020 to 0x8000) one-to-one onto eleven booleans, setting
     * each true or false explicitly; bits 0 to 4 are not examined. Example: 0x4080 sets
     * validatedData and questionableMeasurementDetected and clears the other nine.
     */
    private void initMeasurementStatus(int measurementStatus){
        if ((measurementStatus & 0x0020) != 0 ) {
            measurementOngoing = true;
            Log.d("HCSDP_COLLECTORLIB", "Measurement Ongoing is true.");
        } else {
            measurementOngoing = false;
            Log.d("HCSDP_COLLECTORLIB", "Measurement Ongoing is false.");
        }

        if ((measurementStatus & 0x0040) != 0 ) {
            earlyEstimatedData = true;
            Log.d("HCSDP_COLLECTORLIB", "Early Estimated Data is true.");
        } else {
            earlyEstimatedData = false;
            Log.d("HCSDP_COLLECTORLIB", "Early Estimated Data is false.");
        }

        if ((measurementStatus & 0x0080) != 0 ) {
            validatedData = true;
            Log.d("HCSDP_COLLECTORLIB", "Validated Data is true.");
        } else {
            validatedData = false;
            Log.d("HCSDP_COLLECTORLIB", "Validated Data is false.");
        }

        if ((measurementStatus & 0x0100) != 0 ) {
            fullyQualifiedData = true;
            Log.d("HCSDP_COLLECTORLIB", "Fully Qualified Data is true.");
        } else {
            fullyQualifiedData = false;
            Log.d("HCSDP_COLLECTORLIB", "Fully Qualified Data is false.");
        }

        if ((measurementStatus & 0x0200) != 0 ) {
            dataFromMeasurementStorage = true;
            Log.d("HCSDP_COLLECTORLIB", "Data from Measurement Storage is true.");
        } else {
            dataFromMeasurementStorage = false;
            Log.d("HCSDP_COLLECTORLIB", "Data from Measurement Storage is false.");
        }

        if ((measurementStatus & 0x0400) != 0 ) {
            dataForDemonstration = true;
            Log.d("HCSDP_COLLECTORLIB", "Data for Demonstration is true.");
        } else {
            dataForDemonstration = false;
            Log.d("HCSDP_COLLECTORLIB", "Data for Demonstration is false.");
        }

        if ((measurementStatus & 0x0800) != 0 ) {
            dataForTesting = true;
            Log.d("HCSDP_COLLECTORLIB", "Data for Testing is true.");
        } else {
            dataForTesting = false;
            Log.d("HCSDP_COLLECTORLIB", "Data for Testing is false.");
        }

        if ((measurementStatus & 0x1000) != 0 ) {
            calibrationOngoing = true;
            Log.d("HCSDP_COLLECTORLIB", "Calibration Ongoing is true.");
        } else {
            calibrationOngoing = false;
            Log.d("HCSDP_COLLECTORLIB", "Calibration Ongoing is false.");
        }

        if ((measurementStatus & 0x2000) != 0 ) {
            measurementUnavailable = true;
            Log.d("HCSDP_COLLECTORLIB", "Measurement Unavailable is true.");
        } else {
            measurementUnavailable = false;
            Log.d("HCSDP_COLLECTORLIB", "Measurement Unavailable is false.");
        }

        if ((measurementStatus & 0x4000) != 0 ) {
            questionableMeasurementDetected = true;
            Log.d("HCSDP_COLLECTORLIB", "Questionable Measurement Detected is true.");
        } else {
            questionableMeasurementDetected = false;
            Log.d("HCSDP_COLLECTORLIB", "Questionable Measurement Detected is false.");
        }

        if ((measurementStatus & 0x8000) != 0 ) {
            invalidMeasurementDetected = true;
            Log.d("HCSDP_COLLECTORLIB", "Invalid Measurement Detected is true.");
        } else {
            invalidMeasurementDetected = false;
            Log.d("HCSDP_COLLECTORLIB", "Invalid Measurement Detected is false.");
        }
    }
}
