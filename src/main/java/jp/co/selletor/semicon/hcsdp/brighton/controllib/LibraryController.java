package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Public entry point. Each method logs and forwards to one BleController. initLibrary must run
 * first, because every other method uses bleController, which is null until then and throws
 * NullPointerException.
 */
public class LibraryController{

    private final String TAG            = "HCSDP_COLLECTORLIB";
    private final String libVersion     = "1.4.0";
    private BleController bleController = null;

    public String getLibVersion() {
        return libVersion;
    }
    /**
     * Initialize this library
     *
     * @param appContext     Application object
     * @param bleCallback    BleCallback class object
     */
    public void initLibrary(Application appContext, BleCallback bleCallback) {
        Log.d(TAG, "initLibrary() is called");
        // Each call builds a new BleController that replaces the previous one. Only the
        // application context is passed on, not the Application object itself.
        bleController = new BleController();
        bleController.initBleController(appContext.getApplicationContext(), bleCallback);

        Log.i(TAG, "init BLEController");
    }

    /**
     * Start scanning for BLE device
     * @param deviceName  Device name for filtering scan results
     * @param bdaddress BDADDRESS for filtering scan results
     */
    public void scanSensorDevice(final String deviceName, final String bdaddress) {
        Log.d(TAG, "scanSensorDevice() is called");
        Log.i(TAG, "Start scanning sensor device");

        bleController.scanDevice(deviceName, bdaddress);
    }

    /**
     * Select BLE device
     *
     * @param selectDevice  BluetoothDevice Object
     */
    public void selectSensorDevice(BluetoothDevice selectDevice) {
        Log.d(TAG, "selectSensorDevice() is called");
        bleController.selectSensorDevice(selectDevice);
    }

    /**
     * Connecting to scanned device
     */
    public void connectSensorDevice() {
        Log.d(TAG, "connectSensorDevice() is called");
        bleController.connect();
    }

    /**
     * Disconnecting from device
     */
    public void disconnectSensorDevice() {
        Log.d(TAG, "disconnectSensorDevice() is called");
        bleController.disconnect();
    }

    /**
     * Start to receive data
     *
     * @param typeList  Target data type list
     */
    public void startReceiveData(ArrayList<BleConstants.NotificationDataType> typeList) {
        Log.d(TAG, "startReceiveData() is called");
        bleController.startReceiveData(typeList);
    }

    /**
     * Stop to receive data
     *
     * @param typeList  Target data type list
     */
    public void stopReceiveData(ArrayList<BleConstants.NotificationDataType> typeList) {
        Log.d(TAG, "stopReceiveData() is called");
        bleController.stopReceiveData(typeList);
    }

    /**
     * Clear sensor data from sensor device
     */
    public void clearMonitorData() {
        Log.d(TAG, "clearMonitorData() is called");
        // Clearing monitor data is done by writing the ACTIVITY_CONTROL characteristic.
        bleController.dataWrite(BleConstants.WriteCharacteristicDataType.ACTIVITY_CONTROL);
    }

    /**
     * Set heart rate measurement type
     *
     * @param measurementType  Target measurement Type
     */
    public void setMeasurementType(final BleConstants.HRMeasurementType measurementType) {
        Log.d(TAG, "setMeasurementType() is called");
        bleController.setMeasurementType(measurementType);
    }

    /**
     * Get sensor device information
     */
    public void getSensorDeviceInfo() {
        Log.d(TAG, "getSensorDeviceInfo() is called");
        bleController.dataRead(BleConstants.ReadCharacteristicDataType.DEVICE_INFORMATION);
    }

    /**
     * Set sensor clock
     * @param date Set time
     */
    public void setSensorTime(final Calendar date) {
        Log.d(TAG, "setSensorTime() is called");
        bleController.setSensorTime(date);
    }

    /**
     * Get Sensor clock
     */
    public void getSensorTime() {
        Log.d(TAG, "getSensorTime() is called");
        bleController.dataRead(BleConstants.ReadCharacteristicDataType.SENSOR_CLOCK);
    }

    public void clearAllSleepData() {
        Log.d(TAG, "clearAllSleepData() is called");
        // Sleep data is cleared by writing CLEAR_SLEEP_INFO. Reading sleep or hypnagogic data goes
        // through getSleepInformation with the matching data type.
        bleController.dataWrite(BleConstants.WriteCharacteristicDataType.CLEAR_SLEEP_INFO);

    }
    /**
     * Set SleepMode
     * @param flag enable or disable
     */
    public void setSensorSleepMode(final boolean flag) {
        Log.d(TAG, "setSensorSleepMode() is called");
        bleController.setSleepMode(flag);
    }

    /**
     * Get SleepMode
     */
    public void getSensorSleepMode() {
        Log.d(TAG, "getSensorSleepMode() is called");
        bleController.dataRead(BleConstants.ReadCharacteristicDataType.SLEEP_MODE);
    }

    /**
     * Get Sleep data between start time and end time.
     * @param fromDate  start time
     * @param toDate    end time
     */
    public void getSleepData(final Calendar fromDate, final Calendar toDate){
        Log.d(TAG, "getSleepData() is called");
        bleController.getSleepInformation(BleConstants.NotificationDataType.SLEEP_DATA, fromDate, toDate);
    }

    /**
     * Get Hypnagogic data between start time and end time
     * @param fromDate  start time
     * @param toDate    end time
     */
    public void getHypnagogicData(final Calendar fromDate, final Calendar toDate){
        Log.d(TAG, "getHypnagogicData() is called");
        bleController.getSleepInformation(BleConstants.NotificationDataType.HYPNAGOGIC_DATA, fromDate, toDate);
    }

    /**
     * Get Firmware type information
     * @param bleDevice BLE Device
     * @return          Firmware type
     */
    public BleConstants.FWType getFWType(BluetoothDevice bleDevice) {
        // Unlike the other methods, this one logs nothing and returns the controller's result
        // directly.
        return bleController.getFWTypeInformation(bleDevice);
    }

    /**
     * Get Pulse Oximeter Features
     */
    public void getPOFeatures() {
        Log.d(TAG, "getPOFeatures() is called");
        bleController.dataRead(BleConstants.ReadCharacteristicDataType.PO_FEATURES);
    }

    /**
     * Set METs value
     * @param met        METs value
     * @param customData custom mode flag
     */
    public void setMETs(final int met, final boolean customData) {
        Log.d(TAG, "setMETs() is called");
        bleController.setMETs(met, customData);
    }

    /**
     * Get METs value
     */
    public void getMETs() {
        Log.d(TAG, "getMETs() is called");
        bleController.getMETs();
    }

    /**
     * Set raw data mode
     * @param rawDataFlag true:raw data mode false:normal mode
     */
    public void setRawDataMode(final boolean rawDataFlag) {
        Log.d(TAG, "setRawDataMode() is called");
        bleController.setRawDataMode(rawDataFlag);
    }

    /**
     * Update the notification state of each given data type and apply it to the device.
     *
     * @param func map of data type to enabled state
     */
    public void updateReceiveData(final HashMap<BleConstants.NotificationDataType, Boolean> func){
        // only updates notification state
        for (Map.Entry<BleConstants.NotificationDataType, Boolean> element : func.entrySet()) {
            // Only the stored states change here. A null Boolean value throws NullPointerException
            // when it is unboxed for setDataState.
            bleController.currentDataState.setDataState(element.getKey(), element.getValue());
        }

        // The device is updated once, after all states are set. This call is made even when the
        // map is empty.
        bleController.setNotification();
    }

    /**
     * enQueue the Operation data
     * @param req Operation
     */
    public void enQueue(final OperationRequest req) {
        // The request is queued before doOperation runs, so the queue already holds it when
        // processing starts.
        bleController.operationQueue.add(req);
        bleController.doOperation(false);
    }

    public BluetoothGatt getGatt() {
        // Returns the controller's own field, not a new object.
        return bleController.mBluetoothGatt;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bleController.mBluetoothAdapter;
    }

    public void readCharacteristic(final String serviceUUID, final String characteristicUUID) {
        bleController.readCharacteristic(serviceUUID, characteristicUUID);
    }

    public void writeCharacteristic(final String serviceUUID, final String characteristicUUID, byte[] data) {
        bleController.writeCharacteristic(serviceUUID, characteristicUUID, data);
    }

    public void readDescriptor(final String serviceUUID, final String characteristicUUID, final String descriptorUUID) {
        bleController.readDescriptor(serviceUUID, characteristicUUID, descriptorUUID);
    }

    public void writeDescriptor(final String serviceUUID, final String characteristicUUID, final String descriptorUUID, byte[] data) {
        bleController.writeDescriptor(serviceUUID, characteristicUUID, descriptorUUID, data);
    }
}
