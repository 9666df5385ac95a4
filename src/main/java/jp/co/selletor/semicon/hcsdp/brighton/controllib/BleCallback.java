/*
 * Interface for BLE sensor events: discovery, connect and disconnect, finished characteristic and
 * descriptor reads and writes, and incoming data in three shapes. BleScanManager calls
 * callbackOnSensorDeviceDetected for each scan result that passes its filters.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface BleCallback {

    public void callbackOnSensorDeviceDetected(final BluetoothDevice device);
    public void callbackOnSensorConnected(final BluetoothDevice device);
    public void callbackOnSensorDisconnected(final BluetoothDevice device);
    /**
     * status reports whether the operation succeeded; device is the sensor the event came from.
     */
    public void callbackOnCharacteristicRead(BluetoothGattCharacteristic characteristic, boolean status,BluetoothDevice device);
    public void callbackOnCharacteristicWrite(BluetoothGattCharacteristic characteristic, boolean status,BluetoothDevice device);
    public void callbackOnDescriptorRead(BluetoothGattDescriptor descriptor, boolean status,BluetoothDevice device);
    public void callbackOnDescriptorWrite(BluetoothGattDescriptor descriptor, boolean status,BluetoothDevice device);
    public void callbackOnSensorDataReceived(Object data, BluetoothDevice device);
    /**
     * The three overloads differ only in parameters; this one carries a status kind and an int
     * instead of a payload.
     */
    public void callbackOnSensorDataReceived(BleConstants.StatusParamType type, int offset,BluetoothDevice device);
    public void callbackOnSensorDataReceived(byte[] data, BluetoothDevice device);
}
