/*
 * Checks three decoders directly, with no session. A helper wraps raw bytes in a characteristic,
 * each constructor decodes it, and the getters are compared with the values the bytes encode.
 * Activity meter records are tried in each time format, pulse oximeter values with all and with
 * some optional fields, and feature values with and without their status support fields.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoding rules of activity meter, pulse oximeter and pulse oximeter features values. */
@RunWith(RobolectricTestRunner.class)
public class DataParsingTest {

    /**
     * Each int is cut to its low byte, so values such as 0xF1 can be written without casts. The
     * random UUID keeps each characteristic distinct, and the decoders only look at its value.
     */
    private static BluetoothGattCharacteristic value(int... bytes) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        return characteristic;
    }

    /**
     * Taken with the activity notification test, the expected values fit a data format in the low
     * four bits of the first byte and an energy format in the high four bits: 0x20 gives 0 and 2.
     */
    @Test
    public void activityMeterTimeFormats() {
        // format 0: 32-bit time, little-endian
        ActivityMeterData data = new ActivityMeterData(value(0x20, 0x78, 0x56, 0x34, 0x12));
        assertEquals(0x12345678L, data.getUnixtime());
        assertEquals(2, data.getEnergyFormat());
        // format 1: 64-bit time, little-endian
        data = new ActivityMeterData(value(0x01, 0x00, 0xF1, 0x53, 0x65, 0, 0, 0, 0));
        // The eight bytes after the flag byte, read little-endian, give 0x6553F100, which is
        // 1700000000. The four upper zero bytes belong to the same 64-bit field.
        assertEquals(1700000000L, data.getUnixtime());
        // format 2: formatted time, unixtime untouched
        data = new ActivityMeterData(value(0x02, 0xEA, 0x07, 12, 17, 18, 30, 45));
        assertEquals(2026, data.getYear());
        assertEquals(12, data.getMonth());
        assertEquals(17, data.getDay());
        assertEquals(18, data.getHour());
        assertEquals(30, data.getMinute());
        assertEquals(45, data.getSecond());
        // Formatted time fills the calendar fields but leaves unixtime at its default of 0.
        assertEquals(0, data.getUnixtime());
        // format 3 sets nothing
        data = new ActivityMeterData(value(0x03, 1, 2, 3, 4, 5, 6, 7, 8));
        // An unhandled format keeps its format number but fills no field.
        assertEquals(3, data.getDataFormat());
        assertEquals(0, data.getUnixtime());
        assertEquals(0, data.getTotalSteps());
    }

    /**
     * Flags 0x1F set bits 0 to 4, so every optional field follows the normal SpO2 and pulse rate:
     * the fast pair, the slow pair, a two-byte measurement status, a three-byte device status read
     * as 0x030201, and then the amplitude index.
     */
    @Test
    public void pulseOximeterOptionalFieldsShiftTheOffsets() {
        // all fields: fast, slow, measurement status 0x00A0, device status 0x030201, amplitude 5
        PulseOximeterData all = new PulseOximeterData(value(0x1F, 97, 0, 70, 0, 96, 0, 71, 0,
                95, 0, 72, 0, 0xA0, 0x00, 0x01, 0x02, 0x03, 5, 0));
        assertEquals(96f, all.getPoFastValue(), 0f);
        assertEquals(71, all.getPoFastPR());
        assertEquals(95f, all.getPoSlowValue(), 0f);
        assertEquals(72, all.getPoSlowPR());
        assertEquals(0xA0, all.getMeasurementStatus());
        // 0xA0 has bits 5 and 7 set, and those are the two flags expected to be true.
        assertTrue(all.isMeasurementOngoing());
        assertTrue(all.isValidatedData());
        assertFalse(all.isEarlyEstimatedData());
        assertFalse(all.isInvalidMeasurementDetected());
        assertEquals(0x030201, all.getDeviceStatus());
        assertEquals(5f, all.getPulseAmpIndex(), 0f);

        // slow and device status only: each moves up to the first free offset
        PulseOximeterData some = new PulseOximeterData(value(0x0A, 97, 0, 70, 0, 95, 0, 72, 0, 0x07, 0, 0));
        // Flags 0x0A set only bits 1 and 3, so the slow pair starts right after the normal pair
        // and the device status right after that. Fields that are absent read -1.
        assertEquals(-1f, some.getPoFastValue(), 0f);
        assertEquals(95f, some.getPoSlowValue(), 0f);
        assertEquals(72, some.getPoSlowPR());
        assertEquals(-1, some.getMeasurementStatus());
        assertEquals(7, some.getDeviceStatus());
        assertEquals(-1f, some.getPulseAmpIndex(), 0f);
    }

    @Test
    public void poFeatureSensorStatusFollowsTheFieldsPresent() {
        // Supported features 0x0002 announce only the sensor status field. Its three bytes, 00 80
        // 00, read as 0x008000 with bit 15 set, which the test expects to be the
        // sensor-disconnected flag.
        POFeatureData sensorOnly = new POFeatureData(value(0x02, 0x00, 0x00, 0x80, 0));
        assertNull(sensorOnly.getMeasurementStatusSupportData());
        assertTrue(sensorOnly.getSensorStatusSupportData().isSensorDisconnected());
        assertFalse(sensorOnly.getSensorStatusSupportData().isExtendedDisplayUpdateOngoing());

        // Features 0x0080 mark multiple bonds but no status fields, so both support objects stay
        // null.
        POFeatureData none = new POFeatureData(value(0x80, 0x00));
        assertTrue(none.getSupportedFeaturesData().isMultipleBonds());
        assertNull(none.getMeasurementStatusSupportData());
        assertNull(none.getSensorStatusSupportData());
    }
}
