/*
 * Drives a connected session through reads and writes, and checks what reaches the application and
 * what reaches the sensor. The session's event list records each callback in order: read and write
 * results as strings naming the UUID, and delivered data as the object itself. Each test compares
 * that list with the sequence it expects. The tests cover the device information reads, generic
 * characteristic and descriptor access, a request passed straight to enQueue, and requests naming
 * a service or characteristic the sensor lacks.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device information and generic GATT access through the operation queue. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccessTest {

    @Test
    public void deviceInformationArrivesOnceAfterTheFourthRead() {
        SensorSession session = SensorSession.connected();
        session.sensor.setValue(MANUFACTURE_NAME, "Maker".getBytes());
        session.sensor.setValue(FW_VERSION, "2.1".getBytes());
        session.sensor.setValue(SW_VERSION, "3.0".getBytes());
        session.sensor.setValue(MODEL, "WS-1".getBytes());

        // The four reads go out one after another, and the DeviceInformation is delivered only
        // after the fourth, so exactly five events are expected.
        session.library.getSensorDeviceInfo();

        assertEquals(Arrays.asList("read " + MANUFACTURE_NAME, "read " + FW_VERSION,
                "read " + SW_VERSION, "read " + MODEL), session.events.subList(0, 4));
        assertEquals(5, session.events.size());
        DeviceInformation info = (DeviceInformation) session.events.get(4);
        assertEquals("Maker", info.getManufactureName());
        assertEquals("2.1", info.getFwVersion());
        assertEquals("3.0", info.getSwVersion());
        assertEquals("WS-1", info.getModelString());
    }

    @Test
    public void genericReadsAndWritesGoThroughTheQueue() {
        SensorSession session = SensorSession.connected();

        session.library.readCharacteristic(HEART_RATE_SERVICE, HR_MEASUREMENT_CONTROL);
        assertEquals("read " + HR_MEASUREMENT_CONTROL, session.events.get(0));
        // A generic read delivers the characteristic itself as data, right after its read result.
        // assertSame expects the very object the sensor holds.
        assertSame(session.sensor.characteristic(HR_MEASUREMENT_CONTROL), session.events.get(1));

        // A write yields only its write result, with no data event, and the new value lands on the
        // sensor.
        session.library.writeCharacteristic(HEART_RATE_SERVICE, HR_MEASUREMENT_CONTROL, new byte[] {0});
        assertEquals("write " + HR_MEASUREMENT_CONTROL, session.events.get(2));
        assertArrayEquals(new byte[] {0}, session.sensor.characteristic(HR_MEASUREMENT_CONTROL).getValue());
        assertEquals(3, session.events.size());
    }

    @Test
    public void descriptorAccessAndApplicationRequestsAreIssuedAtOnce() {
        SensorSession session = SensorSession.connected();
        // These two bytes match the first pair of the wave data descriptor layout: id 0 on, data
        // format 6.
        session.library.writeDescriptor(WAVE_DATA_SERVICE, WAVE_DATA_CHARACTERISTIC, WAVE_DATA_DESCRIPTOR, new byte[] {1, 6});
        assertEquals(Arrays.asList("descriptor write " + WAVE_DATA_DESCRIPTOR), session.events);
        assertArrayEquals(new byte[] {1, 6},
                session.sensor.descriptor(WAVE_DATA_CHARACTERISTIC, WAVE_DATA_DESCRIPTOR).getValue());

        // the configuration descriptor, never written, answers with the sensor's initial zero bytes
        session.library.readDescriptor(HEART_RATE_SERVICE, HEART_RATE_MEASUREMENT, CLIENT_CHARACTERISTIC_CONFIG);
        // The descriptor read yields its read result first, then the descriptor object itself as
        // data.
        BluetoothGattDescriptor config = session.sensor.descriptor(HEART_RATE_MEASUREMENT, CLIENT_CHARACTERISTIC_CONFIG);
        assertEquals(Arrays.asList("descriptor read " + CLIENT_CHARACTERISTIC_CONFIG, config), session.events.subList(1, 3));
        assertArrayEquals(new byte[] {0, 0}, config.getValue());

        // Looks up the characteristic through the library's own GATT object, so the request refers
        // to the instance the connection uses.
        BluetoothGattCharacteristic control = session.library.getGatt()
                .getService(UUID.fromString(HEART_RATE_SERVICE))
                .getCharacteristic(UUID.fromString(HR_MEASUREMENT_CONTROL));
        // A CHARA_READ request passed to enQueue yields the same pair of events as
        // readCharacteristic.
        session.library.enQueue(new OperationRequest(OperationRequest.RequestType.CHARA_READ, control));
        assertEquals(Arrays.asList("read " + HR_MEASUREMENT_CONTROL, control), session.events.subList(3, 5));
    }

    @Test
    public void aCharacteristicTheSensorLacksQueuesNothing() {
        SensorSession session = SensorSession.connected();
        // Neither the unknown characteristic nor the unknown service produces a callback. The
        // later read still completes, so nothing was left in the queue ahead of it.
        session.library.readCharacteristic(HEART_RATE_SERVICE, "0000ffff-0000-1000-8000-00805f9b34fb");
        session.library.writeCharacteristic("0000fffe-0000-1000-8000-00805f9b34fb", MODEL, new byte[] {1});
        assertTrue(session.events.isEmpty());

        session.library.readCharacteristic(HEART_RATE_SERVICE, HR_MEASUREMENT_CONTROL);
        assertEquals(Arrays.asList("read " + HR_MEASUREMENT_CONTROL,
                session.sensor.characteristic(HR_MEASUREMENT_CONTROL)), session.events);
    }
}
