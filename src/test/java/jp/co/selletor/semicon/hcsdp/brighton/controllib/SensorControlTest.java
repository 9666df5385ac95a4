package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
import static jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clock, sleep mode, sleep records, pulse oximeter features, METs. */
@RunWith(RobolectricTestRunner.class)
public class SensorControlTest {

    /**
     * Month is the zero-based Calendar constant. Calendar.set leaves the millisecond field at the
     * current time, so results built this way are compared with assertTime rather than equals.
     */
    private static Calendar time(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    /**
     * Compares only year through second, the full resolution of the 7-byte time fields exchanged
     * with the sensor.
     */
    private static void assertTime(Calendar expected, Calendar actual) {
        for (int field : new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND}) {
            assertEquals(expected.get(field), actual.get(field));
        }
    }

    @Test
    public void sensorClockIsSetThenReadBack() {
        SensorSession session = SensorSession.connected();
        Calendar now = time(2026, Calendar.DECEMBER, 17, 18, 30, 45);

        // Expected layout: year little-endian, then one-based month, day, hour, minute and second.
        // 2026 is 0x07EA, written as 0xEA then 0x07, and Calendar.DECEMBER, which is 11, is
        // written as 12.
        session.library.setSensorTime(now);
        assertArrayEquals(new byte[] {(byte) 0xEA, 0x07, 12, 17, 18, 30, 45},
                session.sensor.characteristic(SENSOR_CLOCK).getValue());
        // The read answers with the bytes just written, and the library decodes them into a
        // Calendar delivered through callbackOnSensorDataReceived.
        session.library.getSensorTime();

        assertTime(now, session.received(Calendar.class).get(0));
    }

    @Test
    public void sleepModeIsSetThenReadAndSleepDataCleared() {
        SensorSession session = SensorSession.connected();

        session.library.setSensorSleepMode(true);
        assertArrayEquals(new byte[] {1, 0}, session.sensor.characteristic(SLEEP_CONTROL_POINT).getValue());
        session.library.getSensorSleepMode();
        assertEquals(Arrays.asList("write " + SLEEP_CONTROL_POINT, "SLEEP_MODE_STATUS=0",
                "read " + SLEEP_CONTROL_POINT, "SLEEP_MODE_STATUS=1"), session.events);

        session.library.clearAllSleepData();
        assertArrayEquals(new byte[] {2, 1}, session.sensor.characteristic(SLEEP_CONTROL_POINT).getValue());
        // Index 4, because the four events checked above are still in the list.
        assertEquals("write " + SLEEP_CONTROL_POINT, session.events.get(4));
    }

    @Test
    public void sleepRecordsFollowThePeriodWrite() {
        SensorSession session = SensorSession.connected();

        session.library.getSleepData(time(2026, Calendar.JANUARY, 2, 22, 0, 5), null);
        assertEquals(Arrays.asList("descriptor write " + CLIENT_CHARACTERISTIC_CONFIG,
                "descriptor write " + SLEEP_ANALYSIS_DESCRIPTOR), session.events);
        assertArrayEquals(ENABLE_INDICATION_VALUE,
                session.sensor.descriptor(SLEEP_INFORMATION, CLIENT_CHARACTERISTIC_CONFIG).getValue());
        // A leading 0, then the start 2026-01-02 22:00:05 in the clock layout, then seven zero
        // bytes for the null end.
        assertArrayEquals(new byte[] {0, (byte) 0xEA, 0x07, 1, 2, 22, 0, 5, 0, 0, 0, 0, 0, 0, 0},
                session.sensor.descriptor(SLEEP_INFORMATION, SLEEP_ANALYSIS_DESCRIPTOR).getValue());

        // Record layout: one value byte, then the start and the end, each in the 7-byte clock
        // layout.
        session.sensor.notify(SLEEP_INFORMATION, new byte[] {3,
                (byte) 0xEA, 0x07, 1, 2, 23, 10, 0, (byte) 0xEA, 0x07, 1, 3, 6, 45, 30});
        SleepData sleep = session.received(SleepData.class).get(0);
        assertEquals(3, sleep.getValue());
        assertTime(time(2026, Calendar.JANUARY, 2, 23, 10, 0), sleep.getStartTime());
        assertTime(time(2026, Calendar.JANUARY, 3, 6, 45, 30), sleep.getEndTime());

        session.library.getHypnagogicData(null, time(2026, Calendar.DECEMBER, 31, 23, 59, 59));
        // With a null start, bytes 1 to 7 stay zero and the end fills bytes 8 to 14.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xEA, 0x07, 12, 31, 23, 59, 59},
                session.sensor.descriptor(HYPNAGOGIC_INFORMATION, SLEEP_ANALYSIS_DESCRIPTOR).getValue());
        // A hypnagogic record carries one value byte and a single time.
        session.sensor.notify(HYPNAGOGIC_INFORMATION, new byte[] {5, (byte) 0xEA, 0x07, 1, 2, 23, 1, 2});
        HypnagogicData hypnagogic = session.received(HypnagogicData.class).get(0);
        assertEquals(5, hypnagogic.getValue());
        assertTime(time(2026, Calendar.JANUARY, 2, 23, 1, 2), hypnagogic.getTime());
    }

    @Test
    public void pulseOximeterFeaturesAreRead() {
        SensorSession session = SensorSession.connected();
        // both status fields supported; measurement ongoing; display update ongoing, sensor disconnected
        session.sensor.setValue(PLX_FEATURES, new byte[] {0x03, 0x00, 0x20, 0x00, 0x01, (byte) 0x80, 0});

        // The features characteristic starts as two zero bytes, so the value set above must be in
        // place before this read for any flag to be reported.
        session.library.getPOFeatures();

        POFeatureData features = session.received(POFeatureData.class).get(0);
        assertTrue(features.getMeasurementStatusSupportData().isMeasurementOngoing());
        assertTrue(features.getSensorStatusSupportData().isExtendedDisplayUpdateOngoing());
        assertTrue(features.getSensorStatusSupportData().isSensorDisconnected());
    }

    @Test
    public void metsAreSetThenReadAndMonitorDataCleared() {
        SensorSession session = SensorSession.connected();

        // 300 is 0x012C, sent little-endian as 0x2C 0x01 after a leading byte that is 2 when the
        // flag is true.
        session.library.setMETs(300, true);
        assertArrayEquals(new byte[] {2, 0x2C, 0x01}, session.sensor.characteristic(ACTIVITY_METER_CONTROL).getValue());
        session.library.getMETs();
        // The third event of the test is the status callback carrying the value read back.
        assertEquals("ACTIVITY_METS=300", session.events.get(2));

        session.library.clearMonitorData();
        // Clearing replaces the 3-byte value with the single byte 1.
        assertArrayEquals(new byte[] {1}, session.sensor.characteristic(ACTIVITY_METER_CONTROL).getValue());
        assertEquals("write " + ACTIVITY_METER_CONTROL, session.events.get(3));
    }

    @Test
    public void metsAreClampedToSixteenUnsignedBits() {
        SensorSession session = SensorSession.connected();

        // 70000 exceeds 65535, so both value bytes become 0xFF. The leading byte is 0 because the
        // flag is false.
        session.library.setMETs(70000, false);
        assertArrayEquals(new byte[] {0, (byte) 0xFF, (byte) 0xFF},
                session.sensor.characteristic(ACTIVITY_METER_CONTROL).getValue());
        session.library.getMETs();
        // A negative count is clamped to zero.
        session.library.setMETs(-5, false);
        assertArrayEquals(new byte[] {0, 0, 0}, session.sensor.characteristic(ACTIVITY_METER_CONTROL).getValue());

        // This is checked last, but index 2 still holds the read of the clamped 65535, since the
        // events from the second write come after it.
        assertEquals("ACTIVITY_METS=65535", session.events.get(2));
    }
}
