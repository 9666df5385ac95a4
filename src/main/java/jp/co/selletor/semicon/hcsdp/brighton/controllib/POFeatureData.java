/*
 * Parses the pulse oximeter features characteristic into three groups of boolean flags. The
 * constructor reads a 16-bit supported-features field at offset 0. Only when bit 0 of that field
 * is set does it read a 16-bit measurement-status field next, and only when bit 1 is set does it
 * read a 24-bit sensor-status field after that. Each nested class decodes one field bit by bit in
 * its constructor and exposes the results through getters. A group whose flag is clear is never
 * built, so its getter on POFeatureData returns null.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;

public class POFeatureData {

    /**
     * Decodes bits 0 to 7 of the supported-features value, one flag per bit, and ignores bits 8
     * and above. It is an inner, non-static class, so creating it needs an enclosing POFeatureData
     * instance. Example: 0x0003 sets measurementStatusSupport and sensorStatusSupport, which makes
     * the outer constructor read both optional fields.
     */
    public class SupportedFeaturesData {
        private boolean measurementStatusSupport = false;
        private boolean sensorStatusSupport = false;
        private boolean measurementStorageForSpotCheck = false;
        private boolean timestampForSpotCheck = false;
        private boolean spo2PRFastMetric = false;
        private boolean spo2PRSlowMetric = false;
        private boolean pulseAmplitudeIndex = false;
        private boolean multipleBonds = false;

        /**
         * Each test shifts the wanted bit down to position 0 with an unsigned shift and masks it,
         * so a flag stays false when its bit is clear.
         */
        public SupportedFeaturesData(final int supportedFeatures) {
            if((supportedFeatures & 0x1) != 0) {
                measurementStatusSupport = true;
            }
            // Shift binds tighter than bitwise AND, so this evaluates as (value >>> 1) & 0x1.
            if((supportedFeatures >>> 1 & 0x1) != 0) {
                sensorStatusSupport = true;
            }
            if((supportedFeatures >>> 2 & 0x1) != 0) {
                measurementStorageForSpotCheck = true;
            }
            if((supportedFeatures >>> 3 & 0x1) != 0) {
                timestampForSpotCheck = true;
            }
            if((supportedFeatures >>> 4 & 0x1) != 0) {
                spo2PRFastMetric = true;
            }
            if((supportedFeatures >>> 5 & 0x1) != 0) {
                spo2PRSlowMetric = true;
            }
            if((supportedFeatures >>> 6 & 0x1) != 0) {
                pulseAmplitudeIndex = true;
            }
            if((supportedFeatures >>> 7 & 0x1) != 0) {
                multipleBonds = true;
            }
        }

        public boolean isMeasurementStatusSupport() {
            return measurementStatusSupport;
        }

        public boolean isSensorStatusSupport() {
            return sensorStatusSupport;
        }

        public boolean isMeasurementStorageForSpotCheck() {
            return measurementStorageForSpotCheck;
        }

        public boolean isTimestampForSpotCheck() {
            return timestampForSpotCheck;
        }

        public boolean isSpo2PRFastMetric() {
            return spo2PRFastMetric;
        }

        public boolean isSpo2PRSlowMetric() {
            return spo2PRSlowMetric;
        }

        public boolean isPulseAmplitudeIndex() {
            return pulseAmplitudeIndex;
        }

        public boolean isMultipleBonds() {
            return multipleBonds;
        }
    }

    /**
     * Decodes bits 5 to 15 of the measurement-status value; bits 0 to 4 and anything above bit 15
     * set no flag.
     */
    public class MeasurementStatusSupportData {
        private boolean measurementOngoing = false;
        private boolean earlyEstimatedData = false;
        private boolean validatedData = false;
        private boolean fullyQualifiedData = false;
        private boolean dataFromMeasurementStorage = false;
        private boolean dataForDemonstration = false;
        private boolean dataForTesting = false;
        private boolean calibrationOngoing = false;
        private boolean measurementUnavailable = false;
        private boolean questionableMeasurementDetected = false;
        private boolean invalidMeasurementDetected = false;

        /**
         * Example: 0x0180 has bits 7 and 8 set, so only validatedData and fullyQualifiedData
         * become true.
         */
        public MeasurementStatusSupportData(final int measurementStatusSupport) {
            // Decoding starts at bit 5, so a value such as 0x001F, with only the low five bits
            // set, leaves every flag false.
            if((measurementStatusSupport >>> 5 & 0x1) != 0) {
                measurementOngoing = true;
            }
            if((measurementStatusSupport >>> 6 & 0x1) != 0) {
                earlyEstimatedData = true;
            }
            if((measurementStatusSupport >>> 7 & 0x1) != 0) {
                validatedData = true;
            }
            if((measurementStatusSupport >>> 8 & 0x1) != 0) {
                fullyQualifiedData = true;
            }
            if((measurementStatusSupport >>> 9 & 0x1) != 0) {
                dataFromMeasurementStorage = true;
            }
            if((measurementStatusSupport >>> 10 & 0x1) != 0) {
                dataForDemonstration = true;
            }
            if((measurementStatusSupport >>> 11 & 0x1) != 0) {
                dataForTesting = true;
            }
            if((measurementStatusSupport >>> 12 & 0x1) != 0) {
                calibrationOngoing = true;
            }
            if((measurementStatusSupport >>> 13 & 0x1) != 0) {
                measurementUnavailable = true;
            }
            if((measurementStatusSupport >>> 14 & 0x1) != 0) {
                questionableMeasurementDetected = true;
            }
            if((measurementStatusSupport >>> 15 & 0x1) != 0) {
                invalidMeasurementDetected = true;
            }
        }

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
    }

    /**
     * Holds sixteen flags, one per bit. Each starts false and only the constructor can raise it.
     */
    public class SensorStatusSupportData {
        private boolean extendedDisplayUpdateOngoing = false;
        private boolean equipmentMalfunctionDetected = false;
        private boolean signalProcessingIrregularityDetected = false;
        private boolean inadequiteSignalDetected = false;
        private boolean poorSignalDetected = false;
        private boolean lowPerfusionDetected = false;
        private boolean erraticSignalDetected = false;
        private boolean nonpulsatileSignalDetected = false;
        private boolean questionablePulseDetected = false;
        private boolean signalAnalysisOngoing = false;
        private boolean sensorInterfaceDetected = false;
        private boolean sensorUnconnectedToUser = false;
        private boolean unknownSensorConnected = false;
        private boolean sensorDisplaced = false;
        private boolean sensorMalfunctioning = false;
        private boolean sensorDisconnected = false;

        /**
         * Only bits 0 to 15 are decoded, even though the constructor receives a 24-bit value;
         * higher bits are ignored. Example: 0x8001 sets extendedDisplayUpdateOngoing (bit 0) and
         * sensorDisconnected (bit 15).
         */
        public SensorStatusSupportData(final int sensorStatusSupport) {
            if((sensorStatusSupport & 0x1) != 0) {
                extendedDisplayUpdateOngoing = true;
            }
            if((sensorStatusSupport >>> 1 & 0x1) != 0) {
                equipmentMalfunctionDetected = true;
            }
            if((sensorStatusSupport >>> 2 & 0x1) != 0) {
                signalProcessingIrregularityDetected = true;
            }
            if((sensorStatusSupport >>> 3 & 0x1) != 0) {
                inadequiteSignalDetected = true;
            }
            if((sensorStatusSupport >>> 4 & 0x1) != 0) {
                poorSignalDetected = true;
            }
            if((sensorStatusSupport >>> 5 & 0x1) != 0) {
                lowPerfusionDetected = true;
            }
            if((sensorStatusSupport >>> 6 & 0x1) != 0) {
                erraticSignalDetected = true;
            }
            if((sensorStatusSupport >>> 7 & 0x1) != 0) {
                nonpulsatileSignalDetected = true;
            }
            if((sensorStatusSupport >>> 8 & 0x1) != 0) {
                questionablePulseDetected = true;
            }
            if((sensorStatusSupport >>> 9 & 0x1) != 0) {
                signalAnalysisOngoing = true;
            }
            if((sensorStatusSupport >>> 10 & 0x1) != 0) {
                sensorInterfaceDetected = true;
            }
            if((sensorStatusSupport >>> 11 & 0x1) != 0) {
                sensorUnconnectedToUser = true;
            }
            if((sensorStatusSupport >>> 12 & 0x1) != 0) {
                unknownSensorConnected = true;
            }
            if((sensorStatusSupport >>> 13 & 0x1) != 0) {
                sensorDisplaced = true;
            }
            if((sensorStatusSupport >>> 14 & 0x1) != 0) {
                sensorMalfunctioning = true;
            }
            if((sensorStatusSupport >>> 15 & 0x1) != 0) {
                sensorDisconnected = true;
            }
        }

        public boolean isExtendedDisplayUpdateOngoing() {
            return extendedDisplayUpdateOngoing;
        }

        public boolean isEquipmentMalfunctionDetected() {
            return equipmentMalfunctionDetected;
        }

        public boolean isSignalProcessingIrregularityDetected() {
            return signalProcessingIrregularityDetected;
        }

        public boolean isInadequiteSignalDetected() {
            return inadequiteSignalDetected;
        }

        public boolean isPoorSignalDetected() {
            return poorSignalDetected;
        }

        public boolean isLowPerfusionDetected() {
            return lowPerfusionDetected;
        }

        public boolean isErraticSignalDetected() {
            return erraticSignalDetected;
        }

        public boolean isNonpulsatileSignalDetected() {
            return nonpulsatileSignalDetected;
        }

        public boolean isQuestionablePulseDetected() {
            return questionablePulseDetected;
        }

        public boolean isSignalAnalysisOngoing() {
            return signalAnalysisOngoing;
        }

        public boolean isSensorInterfaceDetected() {
            return sensorInterfaceDetected;
        }

        public boolean isSensorUnconnectedToUser() {
            return sensorUnconnectedToUser;
        }

        public boolean isUnknownSensorConnected() {
            return unknownSensorConnected;
        }

        public boolean isSensorDisplaced() {
            return sensorDisplaced;
        }

        public boolean isSensorMalfunctioning() {
            return sensorMalfunctioning;
        }

        public boolean isSensorDisconnected() {
            return sensorDisconnected;
        }
    }

    /**
     * Always set once construction finishes. The two fields below stay null unless the matching
     * supported-features bit was set.
     */
    private SupportedFeaturesData supportedFeaturesData = null;
    private MeasurementStatusSupportData measurementStatusSupportData = null;
    private SensorStatusSupportData sensorStatusSupportData = null;

    /**
     * Uses Android's getIntValue, which assembles multi-byte integer formats little-endian, so the
     * bytes 0x03 0x00 at offset 0 give supported features 3.
     */
    public POFeatureData(final BluetoothGattCharacteristic characteristic) {
        // Supported features flags come first; the optional fields follow only when flagged
        int offset = 0;
        supportedFeaturesData = new SupportedFeaturesData(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
        // Advances past the two-byte field so the next optional field is read from the right
        // position.
        offset += 2;

        if(supportedFeaturesData.isMeasurementStatusSupport()){
            // This field is present only when flagged, and it then occupies offsets 2 and 3.
            measurementStatusSupportData = new MeasurementStatusSupportData(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
            // Moves the sensor-status read to offset 4 when measurement status is present;
            // otherwise it stays at 2.
            offset += 2;
        }
        // The offset is not advanced after this read because nothing further is parsed. Example:
        // with supported features 0x0002 the sensor status comes from offsets 2 to 4, and with
        // 0x0003 from offsets 4 to 6.
        if(supportedFeaturesData.isSensorStatusSupport()){
            // A 24-bit field: the low 16 bits plus the third byte shifted into bits 16 to 23.
            sensorStatusSupportData = new SensorStatusSupportData(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset)
                    | (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2) << 16));
        }
    }

    /**
     * Non-null after construction.
     */
    public SupportedFeaturesData getSupportedFeaturesData() {
        return supportedFeaturesData;
    }

    /**
     * Null when the device did not flag measurement status support, so check
     * isMeasurementStatusSupport or test for null before use.
     */
    public MeasurementStatusSupportData getMeasurementStatusSupportData() {
        return  measurementStatusSupportData;
    }

    /**
     * Null unless isSensorStatusSupport was true when the characteristic was parsed.
     */
    public SensorStatusSupportData getSensorStatusSupportData() {
        return sensorStatusSupportData;
    }

}
