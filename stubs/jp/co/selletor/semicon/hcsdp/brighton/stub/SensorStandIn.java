package jp.co.selletor.semicon.hcsdp.brighton.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the wearable BLE sensor device, as Robolectric's Bluetooth shadows run it. It
 * advertises its name, address and function bits, serves the GATT services, characteristics and
 * descriptors that BleController uses, reports the connection, and sends a notification with the
 * value its caller gives once the library has enabled notifications or indications for it. Each
 * value it reads out starts as zero bytes (empty strings for device information), as on a sensor
 * nobody has set up, until its caller or the library sets it.
 */
public class SensorStandIn {
    public static final String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String HR_MEASUREMENT_CONTROL = "1d4de0a0-9f84-11e4-a042-0002a5d5c51b";
    public static final String ACTIVITY_METER_SERVICE = "c18da6e0-485a-11e4-8caa-0002a5d5c51b";
    public static final String ACTIVITY_METER_MEASUREMENT = "e9ac57c0-485a-11e4-9974-0002a5d5c51b";
    public static final String ACTIVITY_METER_CONTROL = "f03c55e0-485a-11e4-84b4-0002a5d5c51b";
    public static final String WAVE_DATA_SERVICE = "db9e5200-485a-11e4-b4bd-0002a5d5c51b";
    public static final String WAVE_DATA_CHARACTERISTIC = "1d11ff20-485b-11e4-8add-0002a5d5c51b";
    public static final String WAVE_DATA_DESCRIPTOR = "2c851320-485b-11e4-96b6-0002a5d5c51b";
    public static final String DEVICE_INFORMATION_SERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String MANUFACTURE_NAME = "00002a29-0000-1000-8000-00805f9b34fb";
    public static final String FW_VERSION = "00002a26-0000-1000-8000-00805f9b34fb";
    public static final String SW_VERSION = "00002a28-0000-1000-8000-00805f9b34fb";
    public static final String MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
    public static final String SLEEP_ANALYSIS_SERVICE = "68cfc940-e3f8-11e4-93a7-0002a5d5c51b";
    public static final String SLEEP_INFORMATION = "77164420-e3f8-11e4-ad67-0002a5d5c51b";
    public static final String HYPNAGOGIC_INFORMATION = "7528bc00-e4a8-11e4-b3f1-0002a5d5c51b";
    public static final String SLEEP_CONTROL_POINT = "0afb4b20-e4d7-11e4-8b18-0002a5d5c51b";
    public static final String SLEEP_ANALYSIS_DESCRIPTOR = "3afdbd60-e4a2-11e4-9235-0002a5d5c51b";
    public static final String SENSOR_CLOCK_SERVICE = "ceb23700-485a-11e4-9823-0002a5d5c51b";
    public static final String SENSOR_CLOCK = "397ee9c0-485b-11e4-ae57-0002a5d5c51b";
    public static final String PULSE_OXIMETER_SERVICE = "00001822-0000-1000-8000-00805f9b34fb";
    public static final String PLX_CONTINUOUS_MEASUREMENT = "00002a5f-0000-1000-8000-00805f9b34fb";
    public static final String PLX_FEATURES = "00002a60-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private BluetoothGatt gatt;

    /**
     * Builds the sensor's GATT table and starts advertising.
     *
     * @param functionBits the advertised function bitmask (0x01 activity, 0x02 pulse, 0x04 ECG,
     *                     0x08 sleep, 0x10 pulse oximeter)
     */
    public SensorStandIn(String name, final String address, int functionBits) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);

        BluetoothGattService service = service(HEART_RATE_SERVICE);
        notifying(service, HEART_RATE_MEASUREMENT);
        plain(service, HR_MEASUREMENT_CONTROL, 1);
        service = service(ACTIVITY_METER_SERVICE);
        notifying(service, ACTIVITY_METER_MEASUREMENT);
        plain(service, ACTIVITY_METER_CONTROL, 3);
        service = service(WAVE_DATA_SERVICE);
        notifying(service, WAVE_DATA_CHARACTERISTIC).addDescriptor(descriptor(WAVE_DATA_DESCRIPTOR, 8));
        service = service(DEVICE_INFORMATION_SERVICE);
        plain(service, MANUFACTURE_NAME, 0);
        plain(service, FW_VERSION, 0);
        plain(service, SW_VERSION, 0);
        plain(service, MODEL, 0);
        service = service(SLEEP_ANALYSIS_SERVICE);
        notifying(service, SLEEP_INFORMATION).addDescriptor(descriptor(SLEEP_ANALYSIS_DESCRIPTOR, 15));
        notifying(service, HYPNAGOGIC_INFORMATION).addDescriptor(descriptor(SLEEP_ANALYSIS_DESCRIPTOR, 15));
        plain(service, SLEEP_CONTROL_POINT, 2);
        plain(service(SENSOR_CLOCK_SERVICE), SENSOR_CLOCK, 7);
        service = service(PULSE_OXIMETER_SERVICE);
        notifying(service, PLX_CONTINUOUS_MEASUREMENT);
        plain(service, PLX_FEATURES, 2);

        // On connection the GATT table becomes discoverable. The connection is reported from the
        // main looper, since the library stores its BluetoothGatt only after connectGatt returns.
        shadowOf(device).setGattConnectionInterceptor(connected -> {
            gatt = connected;
            for (BluetoothGattService served : services) {
                shadowOf(connected).addDiscoverableService(served);
            }
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(connected).notifyConnection(address));
        });

        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device,
                ScanRecord.parseFromBytes(advertisement(name, functionBits)), -60, 0));
    }

    /**
     * Advertising data: the complete local name, then the manufacturer-specific field of company
     * 0x0004 with one reserved byte and the function field [length][0x02][bitmask].
     */
    private static byte[] advertisement(String name, int functionBits) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(7);
        out.write(0xFF);
        out.write(0x04);
        out.write(0x00);
        out.write(0x00);
        out.write(2);
        out.write(0x02);
        out.write(functionBits);
        return out.toByteArray();
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    /** A readable, writable characteristic holding length zero bytes, as a sensor nobody has set up. */
    private static BluetoothGattCharacteristic plain(BluetoothGattService service, String uuid, int length) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(new byte[length]);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattCharacteristic notifying(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(descriptor(CLIENT_CHARACTERISTIC_CONFIG, 2));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** A readable, writable descriptor holding length zero bytes. */
    private static BluetoothGattDescriptor descriptor(String uuid, int length) {
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.fromString(uuid),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        descriptor.setValue(new byte[length]);
        return descriptor;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BluetoothGattCharacteristic characteristic(String uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    public BluetoothGattDescriptor descriptor(String characteristicUuid, String descriptorUuid) {
        return characteristic(characteristicUuid).getDescriptor(UUID.fromString(descriptorUuid));
    }

    /** Sets the value that the next read of this characteristic answers with. */
    public void setValue(String characteristicUuid, byte[] value) {
        characteristic(characteristicUuid).setValue(value);
    }

    /**
     * Sends value as a notification or indication of the characteristic, if the library has
     * enabled either in its configuration descriptor.
     *
     * @return whether it was sent
     */
    public boolean notify(String characteristicUuid, byte[] value) {
        byte[] config = descriptor(characteristicUuid, CLIENT_CHARACTERISTIC_CONFIG).getValue();
        boolean enabled = Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        if (gatt == null || !shadowOf(gatt).isConnected() || !enabled) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = characteristic(characteristicUuid);
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        return true;
    }
}
