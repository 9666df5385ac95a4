/*
 * Pairs a LibraryController, with this object as its callback, and a SensorStandIn advertising the
 * given function bits. Each callback is appended to events in arrival order. Data objects and byte
 * arrays are stored as they are. Connection, read, write and status callbacks are stored as short
 * strings made from the device address, UUID or status type. The boolean status passed to read and
 * write callbacks is not recorded. Tests assert on those strings by index and pull typed results
 * out with received.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the application's side of the library. It drives LibraryController against the
 * sensor stand-in and records every callback in order: data objects as they arrive, other
 * callbacks as short strings.
 */
class SensorSession implements BleCallback {
    static final String NAME = "SENSOR-01";
    static final String ADDRESS = "00:11:22:33:44:55";

    final LibraryController library = new LibraryController();
    /**
     * Holds Strings, data objects and byte arrays together. Tests index into it, so the order of
     * entries matters.
     */
    final List<Object> events = new ArrayList<Object>();
    final SensorStandIn sensor;

    SensorSession(int functionBits) {
        sensor = new SensorStandIn(NAME, ADDRESS, functionBits);
        library.initLibrary(RuntimeEnvironment.getApplication(), this);
    }

    /** A session that has scanned, selected and connected to the stand-in, with no events yet. */
    static SensorSession connected() {
        SensorSession session = new SensorSession(0x1F);
        session.library.scanSensorDevice(NAME, ADDRESS);
        session.library.selectSensorDevice(session.sensor.getDevice());
        session.library.connectSensorDevice();
        idle();
        // Drops scan and connection events so that each test sees only the events its own calls
        // cause.
        session.events.clear();
        return session;
    }

    static void idle() {
        // Runs every task queued on Robolectric's main looper, including the posted connection
        // report.
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T> List<T> received(Class<T> type) {
        // Keeps arrival order, so get(0) is the first object of that type. An empty list means
        // none arrived.
        List<T> found = new ArrayList<T>();
        for (Object event : events) {
            if (type.isInstance(event)) {
                found.add(type.cast(event));
            }
        }
        return found;
    }

    @Override
    public void callbackOnSensorDeviceDetected(BluetoothDevice device) {
        events.add("detected " + device.getAddress());
    }

    @Override
    public void callbackOnSensorConnected(BluetoothDevice device) {
        events.add("connected " + device.getAddress());
    }

    @Override
    public void callbackOnSensorDisconnected(BluetoothDevice device) {
        events.add("disconnected " + device.getAddress());
    }

    @Override
    public void callbackOnCharacteristicRead(BluetoothGattCharacteristic characteristic, boolean status, BluetoothDevice device) {
        events.add("read " + characteristic.getUuid());
    }

    @Override
    public void callbackOnCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean status, BluetoothDevice device) {
        events.add("write " + characteristic.getUuid());
    }

    @Override
    public void callbackOnDescriptorRead(BluetoothGattDescriptor descriptor, boolean status, BluetoothDevice device) {
        events.add("descriptor read " + descriptor.getUuid());
    }

    @Override
    public void callbackOnDescriptorWrite(BluetoothGattDescriptor descriptor, boolean status, BluetoothDevice device) {
        events.add("descriptor write " + descriptor.getUuid());
    }

    @Override
    public void callbackOnSensorDataReceived(Object data, BluetoothDevice device) {
        events.add(data);
    }

    @Override
    public void callbackOnSensorDataReceived(BleConstants.StatusParamType type, int offset, BluetoothDevice device) {
        // Recorded as type=value, for example SLEEP_MODE_STATUS=1.
        events.add(type + "=" + offset);
    }

    @Override
    public void callbackOnSensorDataReceived(byte[] data, BluetoothDevice device) {
        // The array itself is stored, so received(byte[].class) returns it.
        events.add(data);
    }
}
