/*
 * Callback contract for device connection changes, scan results, signal strength, incoming data
 * and errors.
 */
package com.jalverix.jalverix.interfaces;

import android.bluetooth.BluetoothDevice;

public interface DevicesStatus {
    /**
     * Interface fields are implicitly static final, so every implementer shares this one lock
     * object.
     */
    Object RECEIVE_SENSOR_DATA_LOCK = new Object();

    void onConnect(String ConnectedDeviceName, String DeviceAddress);

    void onDisconnect(String DisconnectedDeviceName, String DeviceAddress);

    void dataAvailable(Object obj);

    void readCharacterStic();

    void addScanDevices(BluetoothDevice bluetoothDevice);

    void readRssiValue(int rssi, String DeviceName, String Address);

    void onError();

    void dataStatus(int count);
}
