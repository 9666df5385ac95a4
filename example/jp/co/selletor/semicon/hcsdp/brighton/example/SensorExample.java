/*
 * Runs one whole session against a SensorStandIn sensor and prints each event. The test method
 * first sets the sensor's four device information strings. It then calls initialise, scan, select,
 * connect, device info, start receiving and disconnect, in that order. Every result comes back
 * through the BleCallback methods below, which print it. The detected field is the only state the
 * two sides share: the detection callback fills it during the scan call, and the test method reads
 * it right after. The connect step only finishes once the main looper has been idled.
 */
package jp.co.selletor.semicon.hcsdp.brighton.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.selletor.semicon.hcsdp.brighton.controllib.BleCallback;
import jp.co.selletor.semicon.hcsdp.brighton.controllib.BleConstants;
import jp.co.selletor.semicon.hcsdp.brighton.controllib.DeviceInformation;
import jp.co.selletor.semicon.hcsdp.brighton.controllib.HeartRateData;
import jp.co.selletor.semicon.hcsdp.brighton.controllib.LibraryController;
import jp.co.selletor.semicon.hcsdp.brighton.stub.SensorStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example application: finds the sensor, connects, reads its device information, receives heart
 * rate and disconnects, printing each callback. Robolectric plays Android and SensorStandIn plays
 * the sensor. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class SensorExample implements BleCallback {
    private final LibraryController library = new LibraryController();
    /**
     * Null until callbackOnSensorDeviceDetected runs. If several devices match, it holds the last
     * one reported, because each report overwrites it.
     */
    private BluetoothDevice detected;

    @Test
    public void run() {
        // The third argument is the function bits the sensor advertises, which getFWType turns
        // into a firmware type.
        SensorStandIn sensor = new SensorStandIn("SENSOR-01", "00:11:22:33:44:55", 0x03);
        // These four strings are what getSensorDeviceInfo later reads back and hands over together
        // as one DeviceInformation.
        sensor.setValue(SensorStandIn.MANUFACTURE_NAME, "Example Maker".getBytes());
        sensor.setValue(SensorStandIn.FW_VERSION, "2.1.0".getBytes());
        sensor.setValue(SensorStandIn.SW_VERSION, "1.0.3".getBytes());
        sensor.setValue(SensorStandIn.MODEL, "WS-1".getBytes());

        // Passing this makes the example the receiver of every callback below.
        library.initLibrary(RuntimeEnvironment.getApplication(), this);
        System.out.println("library " + library.getLibVersion());
        // The name filter matches only the sensor created above. Detection is reported before this
        // call returns, which the select call on the next line relies on, since it reads detected.
        library.scanSensorDevice("SENSOR-01", null);
        // Selecting a device also stops the running scan.
        library.selectSensorDevice(detected);
        System.out.println("firmware type " + library.getFWType(detected));
        library.connectSensorDevice();
        // The connected callback is only delivered once pending main-looper tasks run, so without
        // this idle it would never print.
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the four Device Information characteristics in turn. Once all four are in, one
        // DeviceInformation arrives at the Object overload of callbackOnSensorDataReceived.
        library.getSensorDeviceInfo();
        // Turns heart rate notifications on and writes the settings of the other notification
        // types off.
        library.startReceiveData(new ArrayList<BleConstants.NotificationDataType>(
                Arrays.asList(BleConstants.NotificationDataType.HEART_RATE)));
        // A flags byte of 0 means a UINT8 heart rate with no optional fields, so this prints 68
        // bpm and the next call prints 71.
        sensor.notify(SensorStandIn.HEART_RATE_MEASUREMENT, new byte[] {0x00, 68});
        sensor.notify(SensorStandIn.HEART_RATE_MEASUREMENT, new byte[] {0x00, 71});
        library.disconnectSensorDevice();
    }

    @Override
    public void callbackOnSensorDeviceDetected(BluetoothDevice device) {
        System.out.println("detected " + device.getName() + " " + device.getAddress());
        detected = device;
    }

    @Override
    public void callbackOnSensorConnected(BluetoothDevice device) {
        System.out.println("connected " + device.getAddress());
    }

    @Override
    public void callbackOnSensorDisconnected(BluetoothDevice device) {
        System.out.println("disconnected " + device.getAddress());
    }

    @Override
    public void callbackOnCharacteristicRead(BluetoothGattCharacteristic characteristic, boolean status, BluetoothDevice device) {
        System.out.println("characteristic read " + characteristic.getUuid() + " " + status);
    }

    @Override
    public void callbackOnCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean status, BluetoothDevice device) {
        System.out.println("characteristic write " + characteristic.getUuid() + " " + status);
    }

    @Override
    public void callbackOnDescriptorRead(BluetoothGattDescriptor descriptor, boolean status, BluetoothDevice device) {
        System.out.println("descriptor read " + descriptor.getUuid() + " " + status);
    }

    @Override
    public void callbackOnDescriptorWrite(BluetoothGattDescriptor descriptor, boolean status, BluetoothDevice device) {
        System.out.println("descriptor write " + descriptor.getUuid() + " " + status);
    }

    @Override
    public void callbackOnSensorDataReceived(Object data, BluetoothDevice device) {
        // Dispatches on the runtime type, because this overload receives both decoded measurements
        // and the device information. Any other type falls through to its toString.
        if (data instanceof DeviceInformation) {
            DeviceInformation info = (DeviceInformation) data;
            System.out.println("device information: " + info.getManufactureName() + ", model " + info.getModelString()
                    + ", firmware " + info.getFwVersion() + ", software " + info.getSwVersion());
        } else if (data instanceof HeartRateData) {
            System.out.println("heart rate " + ((HeartRateData) data).getHeartRate() + " bpm");
        } else {
            System.out.println("data " + data);
        }
    }

    @Override
    public void callbackOnSensorDataReceived(BleConstants.StatusParamType type, int offset, BluetoothDevice device) {
        System.out.println(type + " " + offset);
    }

    @Override
    public void callbackOnSensorDataReceived(byte[] data, BluetoothDevice device) {
        System.out.println("raw data " + Arrays.toString(data));
    }
}
