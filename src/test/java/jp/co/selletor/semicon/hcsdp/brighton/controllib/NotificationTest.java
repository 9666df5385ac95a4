/*
 * Checks both directions of notification handling on a connected session. One direction is the
 * descriptor and control values the library writes to the sensor when data types are started,
 * updated or stopped. The other is the objects the application receives when the sensor sends
 * notifications. Helpers build type lists, read back the sensor's configuration and wave data
 * descriptor bytes, and assemble wave records. Tests that check received data clear the event list
 * after starting, so that only notification results remain.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
import static android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
import static android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
import static jp.co.selletor.semicon.hcsdp.brighton.controllib.BleConstants.NotificationDataType.*;
import static jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notification settings and the data that notifications carry. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Wraps the types in an ArrayList, the type the start and stop calls take.
     */
    private static ArrayList<BleConstants.NotificationDataType> types(BleConstants.NotificationDataType... types) {
        return new ArrayList<BleConstants.NotificationDataType>(Arrays.asList(types));
    }

    /**
     * Reads the client configuration descriptor the sensor holds for a characteristic, which is
     * the value the library last wrote there.
     */
    private static byte[] config(SensorSession session, String characteristic) {
        return session.sensor.descriptor(characteristic, CLIENT_CHARACTERISTIC_CONFIG).getValue();
    }

    private static byte[] waveDescriptor(SensorSession session) {
        return session.sensor.descriptor(WAVE_DATA_CHARACTERISTIC, WAVE_DATA_DESCRIPTOR).getValue();
    }

    @Test
    public void receiveDataSettingsAreWrittenToTheSensor() {
        SensorSession session = SensorSession.connected();

        // Starting writes every setting, not only the requested ones: first the wave data
        // configuration, then the wave data descriptor, then three more configuration descriptors.
        session.library.startReceiveData(types(HEART_RATE, ACC_VALUE_DATA));
        assertEquals(Arrays.asList("descriptor write " + CLIENT_CHARACTERISTIC_CONFIG,
                "descriptor write " + WAVE_DATA_DESCRIPTOR, "descriptor write " + CLIENT_CHARACTERISTIC_CONFIG,
                "descriptor write " + CLIENT_CHARACTERISTIC_CONFIG, "descriptor write " + CLIENT_CHARACTERISTIC_CONFIG),
                session.events);
        // Acceleration is on, so wave data uses indications. The descriptor turns id 0 on with
        // format 6, which is six 16-bit words, the 12 bytes of three floats.
        assertArrayEquals(ENABLE_INDICATION_VALUE, config(session, WAVE_DATA_CHARACTERISTIC));
        assertArrayEquals(new byte[] {1, 6, 0, 0, 0, 0, 0, 0}, waveDescriptor(session));
        assertArrayEquals(ENABLE_NOTIFICATION_VALUE, config(session, HEART_RATE_MEASUREMENT));
        // Types missing from the list are written off rather than left untouched.
        assertArrayEquals(DISABLE_NOTIFICATION_VALUE, config(session, ACTIVITY_METER_MEASUREMENT));
        assertArrayEquals(DISABLE_NOTIFICATION_VALUE, config(session, PLX_CONTINUOUS_MEASUREMENT));

        // The ECG measurement type is written as the single byte 1 to the measurement control
        // characteristic.
        session.library.setMeasurementType(BleConstants.HRMeasurementType.HR_MEASUREMENT_CONTROL_ECG);
        assertArrayEquals(new byte[] {1}, session.sensor.characteristic(HR_MEASUREMENT_CONTROL).getValue());
        HashMap<BleConstants.NotificationDataType, Boolean> update = new HashMap<>();
        update.put(PULSE_WAVE_DATA, true);
        update.put(ACTIVITY_METER, true);
        // Only the types in the map change, so acceleration keeps its setting.
        session.library.updateReceiveData(update);
        // With pulse wave now on, the wave configuration switches to notifications, and id 1 gets
        // format 2, which is one float.
        assertArrayEquals(ENABLE_NOTIFICATION_VALUE, config(session, WAVE_DATA_CHARACTERISTIC));
        assertArrayEquals(new byte[] {1, 6, 1, 2, 0, 0, 0, 0}, waveDescriptor(session));
        assertArrayEquals(ENABLE_NOTIFICATION_VALUE, config(session, ACTIVITY_METER_MEASUREMENT));

        // Stopping writes off only the listed types.
        session.library.stopReceiveData(types(HEART_RATE, ACTIVITY_METER));
        assertArrayEquals(DISABLE_NOTIFICATION_VALUE, config(session, HEART_RATE_MEASUREMENT));
        assertArrayEquals(DISABLE_NOTIFICATION_VALUE, config(session, ACTIVITY_METER_MEASUREMENT));
    }

    @Test
    public void measurementTypeWriteWaitsBehindARequestStillInTheQueue() {
        SensorSession session = SensorSession.connected();
        // the sensor refuses this write, so it stays at the head of the queue
        shadowOf(session.library.getGatt()).setWriteCharacteristicResult(1);
        session.library.writeCharacteristic(ACTIVITY_METER_SERVICE, ACTIVITY_METER_CONTROL, new byte[] {1});
        shadowOf(session.library.getGatt()).setWriteCharacteristicResult(0);

        // The refused write is still queued when this call is made. The expected order shows it
        // goes out before the measurement type write, which waits behind it rather than jumping
        // ahead.
        session.library.setMeasurementType(BleConstants.HRMeasurementType.HR_MEASUREMENT_CONTROL_ECG);
        assertEquals(Arrays.asList("write " + ACTIVITY_METER_CONTROL, "write " + HR_MEASUREMENT_CONTROL), session.events);
    }

    @Test
    public void waveDataStaysOnWhileAnyWaveTypeIsOn() {
        SensorSession session = SensorSession.connected();
        // Acceleration and red LED are both on, so wave data is enabled.
        session.library.startReceiveData(types(ACC_VALUE_DATA, RED_WAVE_DATA));

        // Listing WAVE_DATA does not turn the characteristic off while red LED is still on.
        // Acceleration's id goes off, but its format 6 stays.
        session.library.stopReceiveData(types(ACC_VALUE_DATA, WAVE_DATA));
        assertArrayEquals(ENABLE_INDICATION_VALUE, config(session, WAVE_DATA_CHARACTERISTIC));
        assertArrayEquals(new byte[] {0, 6, 0, 0, 1, 2, 0, 0}, waveDescriptor(session));

        // With the last wave id off, the configuration is disabled, while the formats stay in the
        // descriptor.
        session.library.stopReceiveData(types(RED_WAVE_DATA));
        assertArrayEquals(DISABLE_NOTIFICATION_VALUE, config(session, WAVE_DATA_CHARACTERISTIC));
        assertArrayEquals(new byte[] {0, 6, 0, 0, 0, 2, 0, 0}, waveDescriptor(session));
    }

    @Test
    public void heartRateNotificationsAreDecoded() {
        SensorSession session = SensorSession.connected();
        session.library.startReceiveData(types(HEART_RATE));
        session.events.clear();

        // notify returns true here. A flags byte of 0 gives a UINT8 rate of 72, contact 0, no
        // energy (-1) and an empty RR list.
        assertTrue(session.sensor.notify(HEART_RATE_MEASUREMENT, new byte[] {0x00, 72}));
        // UINT16 heart rate 300, contact detected (3), energy 258, RR intervals 800 and 1024
        session.sensor.notify(HEART_RATE_MEASUREMENT,
                new byte[] {0x1F, 0x2C, 0x01, 0x02, 0x01, 0x20, 0x03, 0x00, 0x04});

        // Trace of flags 0x1F: bit 0 reads 2C 01 as 300, and (0x1F >> 1) & 3 gives contact 3. Bit
        // 3 reads 02 01 as 258. Bit 4 reads RR pairs from offset 5 while two bytes remain, so 20
        // 03 is 800 and 00 04 is 1024.
        List<HeartRateData> data = session.received(HeartRateData.class);
        assertEquals(2, session.events.size());
        assertEquals(72, data.get(0).getHeartRate());
        assertEquals(0, data.get(0).getSensorContactStatus());
        assertEquals(-1, data.get(0).getEnergyExpended());
        assertTrue(data.get(0).getRrIntervals().isEmpty());
        assertEquals(300, data.get(1).getHeartRate());
        assertEquals(3, data.get(1).getSensorContactStatus());
        assertEquals(258, data.get(1).getEnergyExpended());
        assertEquals(Arrays.asList(800, 1024), data.get(1).getRrIntervals());
    }

    @Test
    public void activityMeterNotificationsAreDecoded() {
        SensorSession session = SensorSession.connected();
        session.library.startReceiveData(types(ACTIVITY_METER));
        session.events.clear();

        // activity record, energy format 1: diffTime 10, 100 steps, 2000 distance, 50 energy
        session.sensor.notify(ACTIVITY_METER_MEASUREMENT, new byte[] {0x14, 10, 0,
                100, 0, 0, 0, (byte) 0xD0, 0x07, 0, 0, 50, 0, 0, 0});

        // The first byte, 0x14, splits into data format 4 and energy format 1. The fields after it
        // are a UINT16 diffTime of 10, then 32-bit little-endian steps of 100, distance D0 07 00
        // 00, which is 2000, and energy 50.
        ActivityMeterData data = (ActivityMeterData) session.events.get(0);
        assertEquals(4, data.getDataFormat());
        assertEquals(1, data.getEnergyFormat());
        assertEquals(10, data.getDiffTime());
        assertEquals(100, data.getTotalSteps());
        assertEquals(2000, data.getTotalDistance());
        assertEquals(50, data.getTotalEnergyConsumption());
    }

    /**
     * Builds one wave record the way WaveData reads it: an id byte, a little-endian 16-bit
     * diffTime, then four bytes per float. Three floats therefore need data format 6, and one
     * float needs format 2.
     */
    static byte[] record(int id, int diffTime, float... samples) {
        ByteBuffer buffer = ByteBuffer.allocate(3 + samples.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) id).putShort((short) diffTime);
        for (float sample : samples) {
            buffer.putFloat(sample);
        }
        return buffer.array();
    }

    /**
     * Joins several records into one notification value.
     */
    static byte[] concat(byte[]... parts) {
        ByteBuffer buffer = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(part -> part.length).sum());
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    @Test
    public void waveDataRecordsArriveOneCallbackEachInOrder() {
        SensorSession session = SensorSession.connected();
        // Turning on all four wave ids gives each one a data format, so every record below can be
        // parsed.
        session.library.startReceiveData(types(ACC_VALUE_DATA, PULSE_WAVE_DATA, RED_WAVE_DATA, IR_WAVE_DATA));
        session.events.clear();

        session.sensor.notify(WAVE_DATA_CHARACTERISTIC, concat(record(0, 10, 1.5f, -2f, 9.75f), record(1, 20, 0.25f),
                record(2, 30, 100f), record(3, 40, 200f)));

        // One value carrying four records gives four callbacks in record order, each typed by its
        // id: 0 acceleration, 1 PPG, 2 red LED, 3 IR LED.
        assertEquals(4, session.events.size());
        AccelerationWaveData acceleration = (AccelerationWaveData) session.events.get(0);
        assertEquals(10, acceleration.getDiffTime());
        assertEquals(1.5f, acceleration.getX(), 0f);
        assertEquals(-2f, acceleration.getY(), 0f);
        assertEquals(9.75f, acceleration.getZ(), 0f);
        PulseWaveData pulse = (PulseWaveData) session.events.get(1);
        assertEquals(20, pulse.getDiffTime());
        assertEquals(0.25f, pulse.getValue(), 0f);
        assertEquals(100f, ((RedPulseWaveData) session.events.get(2)).getValue(), 0f);
        assertEquals(40, ((IRPulseWaveData) session.events.get(3)).getDiffTime());
        assertEquals(200f, ((IRPulseWaveData) session.events.get(3)).getValue(), 0f);
    }

    @Test
    public void waveDataParsingStopsAtAnIdWithoutFormatOrAShortRecord() {
        SensorSession session = SensorSession.connected();
        // Only acceleration is on, so id 1 keeps data format 0.
        session.library.startReceiveData(types(ACC_VALUE_DATA));
        session.events.clear();

        // The id 1 record has no format, so parsing stops there, and the third record is dropped
        // even though it is valid.
        session.sensor.notify(WAVE_DATA_CHARACTERISTIC, concat(record(0, 1, 1f, 2f, 3f), record(1, 2, 4f), record(0, 3, 5f, 6f, 7f)));
        byte[] second = record(0, 5, 8f, 9f, 10f);
        // The second record is one byte short, so its end passes the value length, and only the
        // first record of this value is delivered.
        session.sensor.notify(WAVE_DATA_CHARACTERISTIC, concat(record(0, 4, 1f, 2f, 3f), Arrays.copyOf(second, second.length - 1)));

        // One record survives from each notification.
        assertEquals(2, session.events.size());
        assertEquals(1, ((AccelerationWaveData) session.events.get(0)).getDiffTime());
        assertEquals(4, ((AccelerationWaveData) session.events.get(1)).getDiffTime());
    }

    @Test
    public void pulseOximeterNotificationsAreDecoded() {
        SensorSession session = SensorSession.connected();
        session.library.startReceiveData(types(PULSE_OXIMETER_DATA));
        session.events.clear();

        // SpO2 98 (SFLOAT), pulse rate 72, no optional fields
        session.sensor.notify(PLX_CONTINUOUS_MEASUREMENT, new byte[] {0x00, 98, 0x00, 72, 0x00});

        // A flags byte of 0 means no optional fields. The SFLOAT 0x0062 has mantissa 98 and
        // exponent 0, so it decodes to 98.0, and the fast pulse rate stays -1.
        PulseOximeterData data = (PulseOximeterData) session.events.get(0);
        assertEquals(98f, data.getPoNormalValue(), 0f);
        assertEquals(72, data.getPoNormalPR());
        assertEquals(-1, data.getPoFastPR());
    }

    @Test
    public void rawDataModePassesTheBytesInsteadOfParsedData() {
        SensorSession session = SensorSession.connected();
        session.library.startReceiveData(types(HEART_RATE));
        // Raw mode is switched on after starting, and it still changes what the next notification
        // delivers.
        session.library.setRawDataMode(true);
        session.events.clear();

        session.sensor.notify(HEART_RATE_MEASUREMENT, new byte[] {0x00, 72});
        assertEquals(1, session.events.size());
        // The bytes arrive unchanged through the byte[] overload, instead of as HeartRateData.
        assertArrayEquals(new byte[] {0x00, 72}, (byte[]) session.events.get(0));

        // Turning raw mode off restores decoding from the next notification on.
        session.library.setRawDataMode(false);
        session.sensor.notify(HEART_RATE_MEASUREMENT, new byte[] {0x00, 72});
        assertEquals(72, ((HeartRateData) session.events.get(1)).getHeartRate());
    }
}
