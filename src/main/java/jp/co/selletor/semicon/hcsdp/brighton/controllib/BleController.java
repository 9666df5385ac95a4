package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *
 * <p>
 * This class is a controller of BLE communication
 * </p>
 */
public class BleController {

    // UUIDs of GATT services, characteristics and descriptors
    private static final String ACTIVITY_METER_CONTROL_CHARACTERISTIC_UUID = "f03c55e0-485a-11e4-84b4-0002a5d5c51b";
    /**
     * These strings are compared with characteristic.getUuid().toString(), which gives lowercase
     * text, so they are kept lowercase for equals() to match.
     */
    private static final String ACTIVITY_METER_MEASUREMENT_CHARACTERISTIC_UUID = "e9ac57c0-485a-11e4-9974-0002a5d5c51b";
    private static final String ACTIVITY_METER_SERVICE_UUID = "c18da6e0-485a-11e4-8caa-0002a5d5c51b";
    private static final String CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE_INFORMATION_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    private static final String DEVINFO_FWVERSION_CHARACTERISTIC_UUID = "00002a26-0000-1000-8000-00805f9b34fb";
    private static final String DEVINFO_MANUFACTURE_NAME_CHARACTERISTIC_UUID = "00002a29-0000-1000-8000-00805f9b34fb";
    private static final String DEVINFO_MODEL_CHARACTERISTIC_UUID = "00002a24-0000-1000-8000-00805f9b34fb";
    private static final String DEVINFO_SWVERSION_CHARACTERISTIC_UUID = "00002a28-0000-1000-8000-00805f9b34fb";
    private static final String HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    private static final String HEART_RATE_SERVICE_UUID = "0000180d-0000-1000-8000-00805f9b34fb";
    private static final String HR_MEASUREMENT_CONTROL_CHARACTERISTIC_UUID = "1d4de0a0-9f84-11e4-a042-0002a5d5c51b";
    private static final String HYPNAGOGIC_INFORMATION_CHARACTERISTIC_UUID = "7528bc00-e4a8-11e4-b3f1-0002a5d5c51b";
    private static final String PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID = "00002a5f-0000-1000-8000-00805f9b34fb";
    private static final String PLX_FEATURES_CHARACTERISTIC_UUID = "00002a60-0000-1000-8000-00805f9b34fb";
    private static final String PULSE_OXIMETER_SERVICE_UUID = "00001822-0000-1000-8000-00805f9b34fb";
    private static final String SENSOR_CLOCK_CHARACTERISTIC_UUID = "397ee9c0-485b-11e4-ae57-0002a5d5c51b";
    private static final String SENSOR_CLOCK_SERVICE_UUID = "ceb23700-485a-11e4-9823-0002a5d5c51b";
    private static final String SLEEP_ANALYSIS_DESCRIPTOR_UUID = "3afdbd60-e4a2-11e4-9235-0002a5d5c51b";
    private static final String SLEEP_ANALYSIS_SERVICE_UUID = "68cfc940-e3f8-11e4-93a7-0002a5d5c51b";
    private static final String SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID = "0afb4b20-e4d7-11e4-8b18-0002a5d5c51b";
    private static final String SLEEP_INFORMATION_CHARACTERISTIC_UUID = "77164420-e3f8-11e4-ad67-0002a5d5c51b";
    private static final String WAVEDATA_DESCRIPTOR_UUID = "2c851320-485b-11e4-96b6-0002a5d5c51b";
    private static final String WAVE_DATA_CHARACTERISTIC_UUID = "1d11ff20-485b-11e4-8add-0002a5d5c51b";
    private static final String WAVE_DATA_SERVICE_UUID = "db9e5200-485a-11e4-b4bd-0002a5d5c51b";

    private final String TAG = "HCSDP_COLLECTORLIB";

    // Context of an application for Bluetooth communication
    private Context appContext;
    // Handler for Bluetooth communication
    private Handler bleHandler = null;

    // Implementation of BluetoothGattCallback
    private final BluetoothGattCallback mBluetoothGattCallback;

    // Instance of an adapter for Bluetooth device
    protected BluetoothAdapter mBluetoothAdapter;

    // BluetoothDevice for Target BLE Sensor Device
    private BluetoothDevice targetDevice = null;
    // Instance of an adapter for target BLE Sensor Device
    protected volatile BluetoothGatt mBluetoothGatt;

    // ScanManager instance for use when scan BLE Devices
    private BleScanManager bleScanManager = null;

    // BluetoothGattService for Heart Rate Service
    private BluetoothGattService hrService = null;
    // BluetoothGattService for Activity Meter Service
    private BluetoothGattService amService = null;
    // BluetoothGattService for Wave Data Service
    private BluetoothGattService waveService = null;
    // BluetoothGattService for Device Information Service
    private BluetoothGattService diService = null;
    // BluetoothGattService for Sleep Analysis Serivce
    private BluetoothGattService sleepService = null;
    // BluetoothGattService for Sensor Clock Serivce
    private BluetoothGattService clockService = null;
    // BluetoothGattService for Pulse Oximeter Service
    private BluetoothGattService poService = null;

    // Name of any BLE Device
    private String targetDeviceName = null;
    // BDADDRESS of any BLE Device
    private String targetDeviceBDAddress = null;

    // if receive Raw Data or not.
    private boolean rawDataFlag = false;

    // Measurement type of HR (ECG or PULSE)
    private int measurementTypeFlag = 0;

    // Callback Method of the Application using this Library
    private BleCallback bleCallback;

    // State of Notification Setting
    protected DataStateManager currentDataState = new DataStateManager();

    // Queue of operation for BLE Communication. The application adds to it on its own thread while
    // GATT callbacks advance it on a binder thread, so it is a concurrent queue, and doOperation
    // and the disconnect reset hold this controller's lock.
    protected Queue<OperationRequest> operationQueue = new ConcurrentLinkedQueue<OperationRequest>();

    // DeviceInformation instance
    private DeviceInformation deviceInformation = new DeviceInformation();

    /**
     * This method is a constructor of BleController.
     * <p>
     * This method is a constructor of BleController.
     *
     * </p>
     */
    public BleController() {
        // The callback object is created once and reused for every connectGatt call, so all
        // connection state lives in this controller's fields.
        super();

        // Set callback method for BLE communication
        mBluetoothGattCallback = new BluetoothGattCallback() {
            // Call when Connection state is changed.
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status,
                    int newState) {

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Start Service Discovery
                    Log.i(TAG, "BLE DEVICE CONNECTED.");
                    // Discovery starts at once. The application is told it is connected only from
                    // onServicesDiscovered, after the service fields are filled, so requests made
                    // from that callback find their services.
                    mBluetoothGatt.discoverServices();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // After close() this BluetoothGatt cannot be reused, so the field is nulled
                    // and connect() must create a new one. Clearing the queue drops requests meant
                    // for the old link, so a later connection does not start with a stale head.
                    // Nulling the hr, am, wave, di and po service fields makes setNotification
                    // skip them until discovery runs again.
                    synchronized (BleController.this) {
                        mBluetoothGatt.close();
                        operationQueue.clear();
                        mBluetoothGatt = null;
                    }
                    hrService = null;
                    amService = null;
                    waveService = null;
                    diService = null;
                    poService = null;
                    Log.i(TAG, "BLE DEVICE GATT DISCONNECTED.");
                    // The application hears of the disconnect only after the local state above is
                    // reset, so a reconnect requested from this callback starts from that reset
                    // state.
                    bleCallback.callbackOnSensorDisconnected(targetDevice);

                }
            }

            // Call when Service discovery completed
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // On a failed discovery no connected callback is sent and the service fields keep
                // whatever they held.
                if (status == BluetoothGatt.GATT_SUCCESS) {

                    // Get information of service from PeripheralDevice
                    hrService = gatt.getService(UUID
                            .fromString(HEART_RATE_SERVICE_UUID));
                    if (hrService != null) {
                        Log.i(TAG, "HR SERVICE FOUND.");
                    }

                    amService = gatt.getService(UUID
                            .fromString(ACTIVITY_METER_SERVICE_UUID));
                    if (amService != null) {
                        Log.i(TAG, "AM SERVICE FOUND.");
                    }

                    waveService = gatt.getService(UUID
                            .fromString(WAVE_DATA_SERVICE_UUID));
                    if (waveService != null) {
                        Log.i(TAG, "WAVE SERVICE FOUND.");
                    }

                    diService = mBluetoothGatt
                            .getService(UUID.fromString(DEVICE_INFORMATION_SERVICE_UUID));
                    if (diService != null) {
                        Log.i(TAG, "DEVICE INFORMATION SERVICE FOUND.");
                    }

                    sleepService = mBluetoothGatt
                            .getService(UUID.fromString(SLEEP_ANALYSIS_SERVICE_UUID));
                    if (sleepService != null) {
                        Log.i(TAG, "SLEEP ANALYSIS SERVICE FOUND.");
                    }

                    clockService = mBluetoothGatt
                            .getService(UUID.fromString(SENSOR_CLOCK_SERVICE_UUID));
                    if (clockService != null) {
                        Log.i(TAG, "SENSOR CLOCK SERVICE FOUND.");
                    }

                    poService = gatt
                            .getService(UUID.fromString(PULSE_OXIMETER_SERVICE_UUID));
                    if (poService != null) {
                        Log.i(TAG, "PULSE OXIMETER SERVICE FOUND.");
                    }


                    // Service discovery is completed, so notice it to callback.
                    bleCallback.callbackOnSensorConnected(targetDevice);

                }
            }

            // Call when Characteristic read Completed
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic, int status) {
                // Whatever the status, the finished read is removed and the next request issued at
                // the end of this method. With raw data mode on, the raw bytes go to the
                // application in addition to the parsed result below, not instead of it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "Success characteristic read.");
                    bleCallback.callbackOnCharacteristicRead(characteristic, true, targetDevice);

                    if (rawDataFlag == true) {
                        // Raw Data Mode true
                        bleCallback.callbackOnSensorDataReceived(
                                characteristic.getValue(), targetDevice);

                    }

                    // Each of the four device information reads fills one field, and the
                    // DeviceInformation object is reported once checkCompleteDeviceInfo returns
                    // true. dataRead replaces the object before queueing the reads, so fields left
                    // from an earlier request do not count toward completion.
                    if (DEVINFO_MANUFACTURE_NAME_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        deviceInformation.setManufactureName(new String(characteristic
                                .getValue()));
                        Log.i(TAG, "MANUFACTURE NAME RECEIVED:"
                                + deviceInformation.getManufactureName());
                        if (deviceInformation.checkCompleteDeviceInfo() == true) {
                            Log.i(TAG, "Device information read completed.");
                            bleCallback.callbackOnSensorDataReceived(deviceInformation,
                                    targetDevice);
                        }
                    } else if (DEVINFO_FWVERSION_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        deviceInformation.setFwVersion(new String(characteristic.getValue()));
                        Log.i(TAG, "FW VERSION RECEIVED:" + deviceInformation.getFwVersion());
                        if (deviceInformation.checkCompleteDeviceInfo() == true) {
                            Log.i(TAG, "Device information read completed.");
                            bleCallback.callbackOnSensorDataReceived(deviceInformation,
                                    targetDevice);
                        }
                    } else if (DEVINFO_SWVERSION_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        deviceInformation.setSwVersion(new String(characteristic.getValue()));
                        Log.i(TAG, "SW VERSION RECEIVED:" + deviceInformation.getSwVersion());
                        if (deviceInformation.checkCompleteDeviceInfo() == true) {
                            Log.i(TAG, "Device information read completed.");
                            bleCallback.callbackOnSensorDataReceived(deviceInformation,
                                    targetDevice);
                        }
                    } else if (DEVINFO_MODEL_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        deviceInformation.setModelString(new String(characteristic.getValue()));
                        Log.i(TAG, "MODEL STRING RECEIVED:"
                                + deviceInformation.getModelString());
                        if (deviceInformation.checkCompleteDeviceInfo() == true) {
                            Log.i(TAG, "Device information read completed.");
                            bleCallback.callbackOnSensorDataReceived(deviceInformation,
                                    targetDevice);
                        }
                    } else if (SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        byte[] value = characteristic.getValue();
                        // Byte 0 is the mode, the same byte setSleepMode writes (1 sleep, 0
                        // normal).
                        Log.i(TAG, "SLEEP MODE:" + value[0]);
                        bleCallback.callbackOnSensorDataReceived(
                                BleConstants.StatusParamType.SLEEP_MODE_STATUS, value[0],
                                targetDevice);
                    } else if (SENSOR_CLOCK_CHARACTERISTIC_UUID.equals(characteristic.getUuid()
                            .toString())) {
                        // Clock layout, the same one setSensorTime writes: bytes 0-1 are the year
                        // as unsigned 16-bit little-endian, then month (1-12), day, hour, minute
                        // and second as one unsigned byte each. Bytes 0x34 0x12 give year 0x1234.
                        int year = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        int month = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        int day = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                        int hour = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                        int minute = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                        int second = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                        Calendar sensorTime = Calendar.getInstance();
                        // Calendar months are 0-based while the sensor sends 1-12, hence month -
                        // 1. set() leaves the millisecond field as getInstance() took it from the
                        // current time. A clone is passed so the receiver holds its own copy,
                        // separate from this local.
                        sensorTime.set(year, month - 1, day, hour, minute, second);
                        Log.i(TAG, "SENSOR CLOCK:" + sensorTime.getTime().toString());
                        bleCallback.callbackOnSensorDataReceived(sensorTime.clone(),
                                targetDevice);
                    } else if (PLX_FEATURES_CHARACTERISTIC_UUID.equals(characteristic.getUuid()
                            .toString())) {
                        bleCallback.callbackOnSensorDataReceived(
                                new POFeatureData(characteristic),
                                targetDevice);
                    } else if (ACTIVITY_METER_CONTROL_CHARACTERISTIC_UUID
                            .equals(characteristic.getUuid().toString())) {
                        // Offset 1 skips byte 0, which setMETs uses for the mode. Bytes 1-2 hold
                        // the METs value, read as unsigned 16-bit little-endian, the range setMETs
                        // clamps to.
                        int mets = characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                        bleCallback.callbackOnSensorDataReceived(
                                BleConstants.StatusParamType.ACTIVITY_METS, mets, targetDevice);
                    } else {
                        // Notify when characteristic read completed.
                        bleCallback.callbackOnSensorDataReceived(characteristic, targetDevice);
                    }
                } else {
                    Log.i(TAG, "Fail characteristic read.");
                    // Notify when characteristic read completed.
                    bleCallback.callbackOnCharacteristicRead(characteristic, false, targetDevice);

                }
                // Do after operation.
                doOperation(true);
            }

            // Call when Characteristic write Completed
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic, int status) {

                // Only a successful write advances the queue. On failure the request stays at the
                // head and nothing further is issued from here.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "Success characteristic write.");
                    // Notify when characteristic write completed.
                    bleCallback.callbackOnCharacteristicWrite(characteristic, true, targetDevice);

                    if (SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID.equals(characteristic.getUuid()
                            .toString())) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            Log.i(TAG, "Get SLEEP CONTROL POINT characteristic response.");
                            bleCallback.callbackOnSensorDataReceived(
                                    BleConstants.StatusParamType.SLEEP_MODE_STATUS, status,
                                    targetDevice);
                        } else {
                            Log.i(TAG, "Get SLEEP CONTROL POINT characteristic write fail!");
                        }
                    } else if (rawDataFlag == true) {
                        // Raw Data Mode true
                        bleCallback.callbackOnSensorDataReceived(
                                characteristic.getValue(), targetDevice);
                    }
                    // Do after operation.
                    doOperation(true);
                } else {
                    Log.i(TAG, "Fail characteristic write.");
                    // Notify when characteristic write completed.
                    bleCallback.callbackOnCharacteristicWrite(characteristic, false, targetDevice);
                }


            }

            // Call when Descriptor read Completed
            @Override
            public void onDescriptorRead(BluetoothGatt gatt,
                    BluetoothGattDescriptor descriptor, int status) {

                // Descriptor reads advance the queue on success and failure alike. In raw data
                // mode only the bytes are reported; otherwise the descriptor object itself.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "Success descriptor read.");
                    // Notify when descriptor read completed.
                    bleCallback.callbackOnDescriptorRead(descriptor, true, targetDevice);

                    if (rawDataFlag == true) {
                        // Raw Data Mode true
                        bleCallback.callbackOnSensorDataReceived(
                                descriptor.getValue(), targetDevice);
                    } else {
                        // Notify when descriptor read completed.
                        bleCallback.callbackOnSensorDataReceived(descriptor, targetDevice);
                    }
                } else {
                    Log.i(TAG, "Fail descriptor read.");
                    // Notify when descriptor read completed.
                    bleCallback.callbackOnDescriptorRead(descriptor, false, targetDevice);
                }
                // Do after operation.
                doOperation(true);
            }

            // Call when Descriptor write Completed
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                    BluetoothGattDescriptor descriptor, int status) {

                // Descriptor writes, including the configuration writes queued by setNotification
                // and getSleepInformation, advance the queue whatever the status, so one failed
                // write does not hold up the rest of the batch.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(TAG, "Success descriptor write.");
                    // Notify when descriptor write completed.
                    bleCallback.callbackOnDescriptorWrite(descriptor, true, targetDevice);

                } else {
                    Log.i(TAG, "Fail descriptor write.");
                    // Notify when descriptor write completed.
                    bleCallback.callbackOnDescriptorWrite(descriptor, false, targetDevice);
                }

                // Do after operation.
                doOperation(true);

            }

            // Call when Characteristic value changed
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                    BluetoothGattCharacteristic characteristic) {

                // In raw data mode every notification is passed on as bytes and none of the
                // parsers below run.
                if (rawDataFlag == true) {
                    // Raw Data Mode true
                    bleCallback.callbackOnSensorDataReceived(characteristic.getValue(),
                            targetDevice);
                    Log.d(TAG, "Sensor RAW DATA Rcvd " + characteristic.getValue());
                } else {
                    // Raw Data Mode false

                    if (HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristic.getUuid()
                            .toString())) {
                        Log.d(TAG, "HEART RATE CHARACTERISTIC CHANGED.");

                        // Create HeartRateData from BluetoothGattCharacteristic
                        HeartRateData heartRateData = new HeartRateData(characteristic);

                        // Notify the data to callback method
                        bleCallback.callbackOnSensorDataReceived(heartRateData, targetDevice);

                    } else if (ACTIVITY_METER_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        Log.d(TAG, "ACTIVITY METER CHARACTERISTIC CHANGED.");

                        // Create ActivityMeterData from BluetoothGattCharacteristic
                        ActivityMeterData activityMeterData = new ActivityMeterData(characteristic);

                        // Notify the data to callback method
                        bleCallback.callbackOnSensorDataReceived(activityMeterData, targetDevice);

                    } else if (WAVE_DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid()
                            .toString())) {
                        // Parsing depends on the wave data descriptor value held in
                        // currentDataState, which is the same value setNotification writes to the
                        // sensor.
                        WaveData waveData = new WaveData(characteristic,
                                currentDataState.getWaveDataDescriptor());
                        ArrayList<WaveData.SingleWaveData> singleWaveDataList = waveData
                                .getWaveDataList();
                        // Wave data ID: 0=acceleration, 2=red pulse, 3=IR pulse, 1=pulse
                        for (WaveData.SingleWaveData singleWaveData : singleWaveDataList) {
                            // One notification can carry several waveforms. Each is reported
                            // separately in list order, and IDs other than 0-3 are logged and
                            // dropped.
                            if (singleWaveData.getId() == 0) {
                                bleCallback.callbackOnSensorDataReceived(
                                        new AccelerationWaveData(singleWaveData), targetDevice);
                            } else if (singleWaveData.getId() == 2) {
                                bleCallback.callbackOnSensorDataReceived(
                                        new RedPulseWaveData(singleWaveData), targetDevice);
                            } else if (singleWaveData.getId() == 3) {
                                bleCallback.callbackOnSensorDataReceived(
                                        new IRPulseWaveData(singleWaveData), targetDevice);
                            } else if (singleWaveData.getId() == 1) {
                                bleCallback.callbackOnSensorDataReceived(
                                        new PulseWaveData(singleWaveData), targetDevice);
                            } else {
                                Log.d(TAG, " Other Values.");
                            }

                        }

                    } else if (SLEEP_INFORMATION_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        Log.d(TAG, "GET SLEEP DATA.");
                        SleepData sleepData = new SleepData(characteristic);
                        bleCallback.callbackOnSensorDataReceived(sleepData, targetDevice);

                    } else if (HYPNAGOGIC_INFORMATION_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        Log.d(TAG, "GET HYPNAGOGIC DATA.");
                        HypnagogicData hypnagogicData = new HypnagogicData(characteristic);
                        bleCallback.callbackOnSensorDataReceived(hypnagogicData, targetDevice);

                    } else if (PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID.equals(characteristic
                            .getUuid().toString())) {
                        Log.d(TAG, "PULSE OXIMETER CHARACTERISTIC CHANGED.");

                        // Create PulseOximeterData from BluetoothGattCharacteristic
                        PulseOximeterData pulseOximeterData = new PulseOximeterData(characteristic);

                        // Notify the data to callback method
                        bleCallback.callbackOnSensorDataReceived(pulseOximeterData, targetDevice);
                    } else {
                        // Notifications from characteristics not listed above are logged and never
                        // reported.
                        Log.d(TAG, "other UUID " + characteristic.getUuid().toString());
                    }

                }
            }

        };

        Log.d(TAG, "Call BleController constructor.");

    }

    /**
     * This method is a method to set the rawData flag for receiving raw data.
     * <p>
     * This method is a method to set the rawData flag for receiving raw data.
     *
     * </p>
     *
     * @param rawDataMode
     *            RawDataMode(true:set, false:reset)
     */
    public void setRawDataMode(boolean rawDataMode) {
        Log.d(TAG, "setRawDataMode() is called.");
        if (rawDataMode == true) {
            Log.d(TAG, "Set RawDataMode: true");
        } else {
            Log.d(TAG, "Set RawDataMode: false");
        }
        // The flag is read on every callback, so a change applies to the next event without
        // reconnecting.
        rawDataFlag = rawDataMode;
    }

    /**
     * This method is a method to initialize BLE Controller with the Application
     * using Bluetooth communication
     * <p>
     * This method is a method to initialize BLE Controller with the Application
     * using Bluetooth communication.
     *
     * </p>
     *
     * @param context
     *            Context of an application for Bluetooth communication
     * @param callBack
     *            Callback of the application using this library
     */
    @SuppressLint("NewApi")
    public void initBleController(Context context, BleCallback callBack) {

        Log.d(TAG, "initBleController() is called.");

        // Set the Handler for Bluetooth Operation
        appContext = context;
        if (appContext != null) {
            Log.d(TAG, "initBleController():set context");
            // The handler is bound to the main looper and passed to the scanner in scanDevice. A
            // null context leaves it null. connect() also uses appContext, so a context is
            // required before connecting.
            bleHandler = new Handler(appContext.getMainLooper());
        } else {
            Log.d(TAG, "initBleController():context is null");
        }

        // Set Callback Method of Application using this library
        bleCallback = callBack;
        // Every GATT callback calls bleCallback without a null check, so a non-null callback is a
        // precondition for connecting.
        if (bleCallback != null) {
            Log.d(TAG, "initBleController():set callback method");
        } else {
            Log.d(TAG, "initBleController():callback method is null");
        }

        // Create Bluetooth Adapter for BLE Sensor Device
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter() returns null when the device has no Bluetooth. That is only logged
        // here, and scanDevice passes the adapter on as it is.
        if (mBluetoothAdapter != null) {
            Log.d(TAG, "initBleController():set BluetoothAdapter");
        } else {
            Log.d(TAG, "initBleController():fail to set BluetoothAdapter");
        }

        // Check the status of Bluetooth (enabled or not)
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "initBleController():Bluetooth Device is not enabled");
        }

    }

    /**
     * Start BLE Scan with use BLE Device Name and BDADDRESS.
     *
     * @param deviceName
     *            Target Bluetooth Device Name
     * @param bdAddress
     *            Target Bluetooth Device BDADDRESS
     */
    @SuppressLint("NewApi")
    public void scanDevice(String deviceName, String bdAddress) {
        Log.d(TAG, "scanDevice() is called.");

        // Start BLE Device Scan
        targetDeviceName = deviceName;
        targetDeviceBDAddress = bdAddress;

        // Each call replaces the earlier scanner. selectSensorDevice and getFWTypeInformation use
        // the most recent one, so scanDevice must run before either.
        bleScanManager = new BleScanManager(mBluetoothAdapter, bleCallback,
                targetDeviceName, targetDeviceBDAddress);
        bleScanManager.startScan(mBluetoothAdapter, bleHandler);

        Log.i(TAG, "START BLE SCAN.");

    }

    /**
     * This method is a method to disconnect the connection to BLE Sensor
     * Device.
     * <p>
     * This method is a method to disconnect the connection to BLE Sensor
     * Device.
     *
     * </p>
     */
    public void disconnect() {
        Log.d(TAG, "disconnect() is called.");
        // This only requests the disconnect. Closing, clearing the queue and the disconnected
        // callback happen when onConnectionStateChange reports STATE_DISCONNECTED; without a
        // connection nothing happens.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * This method is a method to select the target BLE Sensor Device.
     * <p>
     * This method is a method to select the target BLE Sensor Device.
     *
     * </p>
     *
     * @param selectDevice
     *            Instance of the target BLE Sensor Device
     */
    @SuppressWarnings("deprecation")
    public void selectSensorDevice(BluetoothDevice selectDevice) {

        // Set the BLE Sensor Device Information that is selected by the user.
        Log.i(TAG, "SET CONNECT SENSOR DEVICE.");
        // Stored for connect() and passed back with every callback so the application can tell
        // which sensor an event belongs to. Only one target is held at a time.
        targetDevice = selectDevice;

        // BLE scan stopped.
        Log.i(TAG, "STOP BLE DEVICE SCAN.");
        // The scanner is stopped through one of two overloads chosen by API level 21, and it must
        // have been created by scanDevice first.
        if (Build.VERSION.SDK_INT >= 21) {
            bleScanManager.stopScan();
        } else {
            bleScanManager.stopScan(mBluetoothAdapter);
        }

    }

    /**
     * This method is a method to connect to selected BLE Sensor Device.
     * <p>
     * This method is a method to connect to selected BLE Sensor Device.
     *
     * </p>
     */
    public void connect() {
        Log.d(TAG, "connect() is called.");

        Log.i(TAG, "START CONNECT WITH GATT PROFILE.");
        // connectGatt runs on the main looper. mBluetoothGatt is set only when this posted
        // runnable runs, so calls made straight after connect() can still see the previous or null
        // value. autoConnect false asks for a direct connection.
        new Handler(appContext.getMainLooper()).post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                // A connection object still held is closed first, so its client interface is
                // released.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = targetDevice.connectGatt(appContext, false,
                        mBluetoothGattCallback);
            }
        });
    }

    /**
     * This method is a method to set notification of receiving data from BLE
     * Sensor Device.
     * <p>
     * This method is a method to set notification of receiving data from BLE
     * Sensor Device.
     *
     * </p>
     *
     * @param dataTypeList
     *            Notification Setting Data.
     */
    public void startReceiveData(ArrayList<BleConstants.NotificationDataType> dataTypeList) {
        Log.d(TAG, "startReceiveData() is called.");
        // Change the state of data to enabled.
        for (BleConstants.NotificationDataType data : dataTypeList) {
            Log.i(TAG, "CHANGE STATE DATA TYPE:" + data.toString() + " TO ENABLED.");
            currentDataState.setDataState(data, true);
        }

        // Set the notification setting
        setNotification();
    }

    /**
     * This method is a method to reset notification of receiving data from BLE
     * Sensor Device.
     * <p>
     * This method is a method to reset notification of receiving data from BLE
     * Sensor Device.
     *
     * </p>
     *
     * @param dataTypeList
     *            Notification Setting Data.
     */
    public void stopReceiveData(ArrayList<BleConstants.NotificationDataType> dataTypeList) {
        Log.d(TAG, "stopReceiveData() is called.");
        // Change the state of data to disabled.
        for (BleConstants.NotificationDataType data : dataTypeList) {
            Log.i(TAG, "CHANGE STATE DATA TYPE:" + data.toString() + " TO DISABLED.");
            currentDataState.setDataState(data, false);
        }

        // Set the notification setting
        setNotification();
    }

    /**
     * This method is a method to read characteristic.
     * <p>
     * This method is a method to read characteristic.
     *
     * </p>
     *
     * @param dataType
     *            Type of read characteristic.
     */
    public void dataRead(BleConstants.ReadCharacteristicDataType dataType) {

        BluetoothGattCharacteristic characteristic;

        // Each case looks its service up again on the live connection and refreshes the cached
        // field, so mBluetoothGatt must be set. Except for DEVICE_INFORMATION, the queue is
        // started even when nothing was found, which on an empty queue only logs.
        switch (dataType) {
            case DEVICE_INFORMATION:

                // Get Device Information Serice Characteristics

                // Clear Device Information Data.
                deviceInformation = new DeviceInformation();

                diService = mBluetoothGatt
                        .getService(UUID.fromString(DEVICE_INFORMATION_SERVICE_UUID));
                if (diService != null) {
                    Log.i(TAG, "DEVICE INFORMATION SERVICE FOUND.");
                    characteristic = diService.getCharacteristic(UUID
                            .fromString(DEVINFO_MANUFACTURE_NAME_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "MANUFACTURE NAME CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "MANUFACTURE NAME CHARACTERISTIC NOT FOUND.");
                    }

                    characteristic = diService.getCharacteristic(UUID
                            .fromString(DEVINFO_FWVERSION_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "FW VERSION CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "FW VERSION CHARACTERISTIC NOT FOUND.");
                    }

                    characteristic = diService.getCharacteristic(UUID
                            .fromString(DEVINFO_SWVERSION_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "SW VERSION CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "SW VERSION CHARACTERISTIC NOT FOUND.");
                    }

                    characteristic = diService.getCharacteristic(UUID
                            .fromString(DEVINFO_MODEL_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "MODEL STRING CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "MODEL STRING CHARACTERISTIC NOT FOUND.");
                    }

                    // Start operation of read characteristic
                    doOperation(false);

                } else {
                    Log.i(TAG, "DEVICE INFORMATION SERVICE NOT FOUND.");
                }

                break;
            case SLEEP_MODE:
                // Get Sleep Analysis Serice Characteristics
                sleepService = mBluetoothGatt
                        .getService(UUID.fromString(SLEEP_ANALYSIS_SERVICE_UUID));
                if (sleepService != null) {
                    Log.i(TAG, "SLEEP ANALYSIS SERVICE FOUND.");
                    characteristic = sleepService.getCharacteristic(UUID
                            .fromString(SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC NOT FOUND.");
                    }
                }

                // Start operation of read characteristic
                doOperation(false);

                break;
            case SENSOR_CLOCK:

                // Get Sensor Clock Service Characteristics
                clockService = mBluetoothGatt
                        .getService(UUID.fromString(SENSOR_CLOCK_SERVICE_UUID));
                if (clockService != null) {
                    Log.i(TAG, "SENSOR CLOCK SERVICE FOUND.");
                    characteristic = clockService.getCharacteristic(UUID
                            .fromString(SENSOR_CLOCK_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "SENSOR CLOCK CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "SENSOR CLOCK CHARACTERISTIC NOT FOUND.");
                    }
                }

                // Start operation of read characteristic
                doOperation(false);

                break;
            case PO_FEATURES:
                // Get Pulse Oximeter Service Characteristics
                poService = mBluetoothGatt
                        .getService(UUID.fromString(PULSE_OXIMETER_SERVICE_UUID));
                if (poService != null) {
                    Log.i(TAG, "PULSE OXIMETER SERVICE FOUND.");
                    characteristic = poService.getCharacteristic(UUID
                            .fromString(PLX_FEATURES_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "PLX FEATURES CHARACTERISTIC FOUND.");

                        // Add operation of read characteristic
                        operationQueue
                                .add(new OperationRequest(
                                        OperationRequest.RequestType.CHARA_READ,
                                        characteristic));

                    } else {
                        Log.i(TAG, "PLX FEATURES CHARACTERISTIC NOT FOUND.");
                    }
                }

                // Start operation of read characteristic
                doOperation(false);

                break;
            default:
                break;
        }
    }

    /**
     * Execute operation (characteristic read, characteristic write, descriptor
     * read, descriptor write) for peripheral device
     *
     * @param result
     *            true:remove the completed operation at the head of the queue
     *            before executing, false:execute the operation at the head of
     *            the queue
     */
    protected synchronized void doOperation(boolean result) {

        // The queue keeps one rule: its head is the request in flight, and it stays at the head
        // until the matching GATT callback calls doOperation(true), which removes it and issues
        // the next. The Android GATT client accepts only one outstanding read or write at a time,
        // so the public methods queue requests rather than issue them. With result false the head
        // is issued without removing anything, which is how a newly filled queue is started. On an
        // empty queue, element() (or remove() when result is true) throws NoSuchElementException.
        // That is caught and logged, so an empty queue means nothing is issued.
        try {
            if (result) {
                operationQueue.remove();
            }

            OperationRequest req = operationQueue.element();
            // Each request carries either a characteristic (CHARA_READ, CHARA_WRITE) or a
            // descriptor (DESC_READ, DESC_WRITE). Write values were set on that object when it was
            // queued, so the write sends whatever value the object holds at this moment.
            switch (req.type) {
                case CHARA_READ:
                    mBluetoothGatt.readCharacteristic(req.chara);
                    break;
                case CHARA_WRITE:
                    mBluetoothGatt.writeCharacteristic(req.chara);
                    break;
                case DESC_READ:
                    mBluetoothGatt.readDescriptor(req.desc);
                    break;
                case DESC_WRITE:
                    mBluetoothGatt.writeDescriptor(req.desc);
                    break;
                default:
                    break;
            }

        } catch (NoSuchElementException e) {
            Log.i(TAG, "operation queue element is null");
        }
    }

    /**
     * change notification setting
     */
    protected void setNotification() {

        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        UUID uuid;

        if (waveService != null) {
            Log.i(TAG, "WAVE SERVICE FOUND.");
            characteristic = waveService.getCharacteristic(UUID
                    .fromString(WAVE_DATA_CHARACTERISTIC_UUID));
            if (characteristic != null) {
                Log.i(TAG, "WAVE CHARACTERISTIC FOUND.");
                // Local routing of notifications is always turned on, even when the descriptor
                // write below disables them. Whether the sensor sends anything is decided by the
                // configuration descriptor value.
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                Log.d(TAG, "WAVE characteristic notification setting change");

                uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                descriptor = characteristic.getDescriptor(uuid);
                if (currentDataState.getDataTypeState(BleConstants.NotificationDataType.WAVE_DATA) == true) {
                    // Enable the notification
                    if (measurementTypeFlag == 1) {
                        // measurementTypeFlag is 1 only after setMeasurementType chose ECG, and
                        // that selects notifications; any other value selects indications. The
                        // choice is taken when setNotification runs, so a type change takes effect
                        // on the next call.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    Log.d(TAG, "WAVE characteristic notification enabled");

                } else {
                    // Disable the notification
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    Log.d(TAG, "WAVE characteristic notification disabled");
                }
                // Add operation of write descriptor.
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                        descriptor));

                // Set the wave data descriptor value
                uuid = UUID.fromString(WAVEDATA_DESCRIPTOR_UUID);
                // The wave data descriptor is written after the configuration descriptor, both
                // through the queue. Its value comes from currentDataState, the same value
                // WaveData parsing uses.
                descriptor = characteristic.getDescriptor(uuid);
                descriptor.setValue(currentDataState.getWaveDataDescriptorValue());

                // Add operation of write descriptor.
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                        descriptor));

            }
        }

        // Requests are queued in a fixed order: wave (configuration, then wave descriptor), heart
        // rate, activity meter, pulse oximeter. A service or characteristic not found adds
        // nothing.
        if (hrService != null) {
            Log.i(TAG, "HR SERVICE FOUND.");
            characteristic = hrService.getCharacteristic(UUID
                    .fromString(HEART_RATE_MEASUREMENT_CHARACTERISTIC_UUID));
            if (characteristic != null) {
                Log.i(TAG, "HR CHARACTERISTIC FOUND.");

                if (mBluetoothGatt != null) {
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    Log.d(TAG, "characteristic notification setting change");

                    uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                    descriptor = characteristic.getDescriptor(uuid);
                    if (currentDataState.getDataTypeState(BleConstants.NotificationDataType.HEART_RATE) == true) {
                        // Enable the notification
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        Log.d(TAG, "HR characteristic notification enabled");

                    } else {
                        // Disable the notification
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        Log.d(TAG, "HR characteristic notification disabled");
                    }
                    // Add operation of write descriptor.
                    operationQueue.add(new OperationRequest(
                            OperationRequest.RequestType.DESC_WRITE, descriptor));

                }

            }
        }

        if (amService != null) {
            Log.i(TAG, "AM SERVICE FOUND.");
            characteristic = amService.getCharacteristic(UUID
                    .fromString(ACTIVITY_METER_MEASUREMENT_CHARACTERISTIC_UUID));
            if (characteristic != null) {
                Log.i(TAG, "AM CHARACTERISTIC FOUND.");
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                Log.d(TAG, "AM characteristic notification setting change");

                uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                descriptor = characteristic.getDescriptor(uuid);
                if (currentDataState.getDataTypeState(BleConstants.NotificationDataType.ACTIVITY_METER) == true) {
                    // Enable the notification
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    Log.d(TAG, "AM characteristic notification enabled");

                } else {
                    // Disable the notification
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    Log.d(TAG, "AM characteristic notification disabled");
                }
                // Add operation of write descriptor.
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                        descriptor));

            }
        }

        if (poService != null) {
            Log.i(TAG, "PULSE OXIMETER SERVICE FOUND.");
            characteristic = poService.getCharacteristic(UUID
                    .fromString(PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID));
            if (characteristic != null) {
                Log.i(TAG, "PULSE OXIMETER CHARACTERISTIC FOUND.");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    Log.d(TAG, "characteristic notification setting change");

                    uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                    descriptor = characteristic.getDescriptor(uuid);
                    if (currentDataState.getDataTypeState(BleConstants.NotificationDataType.PULSE_OXIMETER_DATA) == true) {
                        // Enable the notification
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        Log.d(TAG, "PULSE OXIMETER characteristic notification enabled");

                    } else {
                        // Disable the notification
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        Log.d(TAG, "PULSE OXIMETER characteristic notification disabled");
                    }
                    // Add operation of write descriptor.
                    operationQueue.add(new OperationRequest(
                            OperationRequest.RequestType.DESC_WRITE, descriptor));

                }

            }
        }

        // The batch starts only when a connection object exists; without one the requests stay
        // queued.
        if (mBluetoothGatt != null) {
            doOperation(false);
        }

    }

    /**
     * This method is a method to request sleep information.
     * <p>
     * This method is a method to request sleep information.
     *
     * </p>
     *
     * @param type
     *            Type of request sleep information.
     * @param begin
     *            Period of request sleep information . start Time
     * @param end
     *            Period of request sleep information . end Time
     */
    public void getSleepInformation(BleConstants.NotificationDataType type, Calendar begin,
            Calendar end) {

        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattDescriptor descriptor;
        UUID uuid;

        // This uses sleepService as cached by discovery or by an earlier sleep call; with none,
        // nothing is queued.
        if (sleepService != null) {
            Log.i(TAG, "SLEEP ANALYSIS SERVICE FOUND.");

            // Only SLEEP_DATA and HYPNAGOGIC_DATA select a characteristic. Any other type queues
            // nothing, though the queue is still started at the end.
            if (type == BleConstants.NotificationDataType.SLEEP_DATA) {
                // Get sleep Data
                characteristic = sleepService.getCharacteristic(UUID
                        .fromString(SLEEP_INFORMATION_CHARACTERISTIC_UUID));
                Log.i(TAG, "SLEEP DATA TYPE:SLEEP DATA.");
            } else if (type == BleConstants.NotificationDataType.HYPNAGOGIC_DATA) {
                // Get Hypnagogic Data
                characteristic = sleepService.getCharacteristic(UUID
                        .fromString(HYPNAGOGIC_INFORMATION_CHARACTERISTIC_UUID));
                Log.i(TAG, "SLEEP DATA TYPE:HYPNAGOGIC INFORMATION DATA.");
            }

            if (characteristic != null) {
                Log.i(TAG, "SLEEP INFORMATION CHARACTERISTIC FOUND.");
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                Log.d(TAG, "SLEEP INFORMATION characteristic notification setting change");

                // Enable the notification
                uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                descriptor = characteristic.getDescriptor(uuid);
                // Sleep and hypnagogic data always use indications, regardless of
                // measurementTypeFlag.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                Log.d(TAG, "sleep characteristic notification enabled");
                // Add operation of write descriptor.
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                        descriptor));

                // Set the period of sleep information.
                uuid = UUID.fromString(SLEEP_ANALYSIS_DESCRIPTOR_UUID);
                // The period descriptor is queued after the configuration write, so it reaches the
                // sensor second.
                descriptor = characteristic.getDescriptor(uuid);

                // Period packet, 15 bytes. Byte 0 is 0, bytes 1-7 hold the start and bytes 8-14
                // the end. Each is year (16-bit little-endian), month 1-12, day, hour, minute,
                // second. A null bound is sent as seven zero bytes. Year 0x1234 goes out as 0x34
                // then 0x12.
                byte[] value = new byte[15];
                value[0] = 0;
                if (begin != null) {
                    value[1] = (byte) (begin.get(Calendar.YEAR) & 0xFF);
                    value[2] = (byte) ((begin.get(Calendar.YEAR) >>> 8) & 0xFF);
                    // Calendar month is 0-based
                    value[3] = (byte) (begin.get(Calendar.MONTH) + 1 & 0xFF);
                    value[4] = (byte) (begin.get(Calendar.DAY_OF_MONTH) & 0xFF);
                    value[5] = (byte) (begin.get(Calendar.HOUR_OF_DAY) & 0xFF);
                    value[6] = (byte) (begin.get(Calendar.MINUTE) & 0xFF);
                    value[7] = (byte) (begin.get(Calendar.SECOND) & 0xFF);
                } else { // If start period is not specified(null)
                    value[1] = 0;
                    value[2] = 0;
                    value[3] = 0;
                    value[4] = 0;
                    value[5] = 0;
                    value[6] = 0;
                    value[7] = 0;
                }
                if (end != null) {
                    value[8] = (byte) (end.get(Calendar.YEAR) & 0xFF);
                    value[9] = (byte) ((end.get(Calendar.YEAR) >>> 8) & 0xFF);
                    // + binds tighter than &, so this is (MONTH + 1) & 0xFF, turning Calendar's
                    // 0-based month into 1-12. Month index 11 is sent as 12.
                    value[10] = (byte) (end.get(Calendar.MONTH) + 1 & 0xFF);
                    value[11] = (byte) (end.get(Calendar.DAY_OF_MONTH) & 0xFF);
                    value[12] = (byte) (end.get(Calendar.HOUR_OF_DAY) & 0xFF);
                    value[13] = (byte) (end.get(Calendar.MINUTE) & 0xFF);
                    value[14] = (byte) (end.get(Calendar.SECOND) & 0xFF);
                } else { // If end period is not specified(null)
                    value[8] = 0;
                    value[9] = 0;
                    value[10] = 0;
                    value[11] = 0;
                    value[12] = 0;
                    value[13] = 0;
                    value[14] = 0;
                }

                Log.d(TAG, "SLEEP ANALYSIS DESCRIPTOR:" + value);
                descriptor.setValue(value);
                // Add operation of write descriptor.
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                        descriptor));

            }
        }

        if (mBluetoothGatt != null) {
            doOperation(false);
        }

    }

    /**
     * This method is a method to write characteristic.
     * <p>
     * This method is a method to write characteristic.
     *
     * </p>
     *
     * @param dataType
     *            Type of write characteristic.
     */
    public void dataWrite(BleConstants.WriteCharacteristicDataType dataType) {

        BluetoothGattCharacteristic characteristic = null;

        switch (dataType) {
            case ACTIVITY_CONTROL:
                // Get Activity Meter Service Characteristics
                amService = mBluetoothGatt.getService(UUID
                        .fromString(ACTIVITY_METER_SERVICE_UUID));
                if (amService != null) {
                    characteristic = amService.getCharacteristic(UUID
                            .fromString(ACTIVITY_METER_CONTROL_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "AM CONTROL CHARACTERISTIC FOUND.");
                        // The activity control command is the single byte 1. The same
                        // characteristic also takes the 3-byte form from setMETs and is read back
                        // by getMETs.
                        byte[] value = new byte[1];
                        value[0] = 1;
                        characteristic.setValue(value);
                        // Add operation of write characteristic
                        operationQueue.add(new OperationRequest(
                                OperationRequest.RequestType.CHARA_WRITE,
                                characteristic));

                    } else {
                        Log.i(TAG, "AM CONTROL CHARACTERISTIC NOT FOUND.");
                    }
                } else {
                    Log.i(TAG, "ACTIVITY METER SERVICE NOT FOUND.");
                }

                // Start operation of write characteristic
                doOperation(false);

                break;
            case CLEAR_SLEEP_INFO:
                // Get Sleep Analysis Serice Characteristics
                sleepService = mBluetoothGatt
                        .getService(UUID.fromString(SLEEP_ANALYSIS_SERVICE_UUID));
                if (sleepService != null) {
                    characteristic = sleepService.getCharacteristic(UUID
                            .fromString(SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID));
                    Log.i(TAG, "SLEEP ANALYSIS SERVICE FOUND.");
                    if (characteristic != null) {
                        Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC FOUND.");

                        // Write Packet: clear sleep information command
                        byte[] value = new byte[2];
                        // Packet {2, 1}. The same characteristic takes {1 or 0, 0} from
                        // setSleepMode.
                        value[0] = 2;
                        value[1] = 1;
                        characteristic.setValue(value);


                        // Add operation of write characteristic
                        operationQueue.add(new OperationRequest(
                                OperationRequest.RequestType.CHARA_WRITE,
                                characteristic));

                    } else {
                        Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC NOT FOUND.");
                    }
                } else {
                    Log.i(TAG, "SLEEP ANALYSIS SERVICE NOT FOUND.");
                }

                // Start operation of write characteristic
                doOperation(false);

                break;
            default:
                break;
        }
    }

    /**
     * This method is a method to set HR measurement type (ECG or PULSE)
     * <p>
     * This method is a method to set HR measurement type (ECG or PULSE)
     *
     * </p>
     *
     * @param typeId
     *            Type of HR measurement type.
     */
    public void setMeasurementType(BleConstants.HRMeasurementType typeId) {
        BluetoothGattCharacteristic characteristic;

        switch (typeId) {
            case HR_MEASUREMENT_CONTROL_ECG:
                // Get Heart Rate Service Characteristics
                hrService = mBluetoothGatt.getService(UUID
                        .fromString(HEART_RATE_SERVICE_UUID));
                if (hrService != null) {
                    characteristic = hrService.getCharacteristic(UUID
                            .fromString(HR_MEASUREMENT_CONTROL_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "HR MEASUREMENT CONTROL CHARACTERISTIC FOUND. (ECG)");
                        // Write value-"0X01"
                        byte[] value = new byte[1];
                        value[0] = 1;
                        // This flag picks notification or indication for wave data in
                        // setNotification, and it changes only when the characteristic is found.
                        // The write goes through the operation queue like every other request.
                        measurementTypeFlag = 1; // Measurement Type ecg
                        characteristic.setValue(value);
                        operationQueue.add(new OperationRequest(
                                OperationRequest.RequestType.CHARA_WRITE, characteristic));
                        doOperation(false);

                    } else {
                        Log.i(TAG, "HR MEASUREMENT CONTROL CHARACTERISTIC NOT FOUND.");
                    }
                } else {
                    Log.i(TAG, "HEART RATE SERVICE NOT FOUND.");
                }
                break;
            case HR_MEASUREMENT_CONTROL_PULSE:
                // Get Heart Rate Service Characteristics
                hrService = mBluetoothGatt.getService(UUID
                        .fromString(HEART_RATE_SERVICE_UUID));
                if (hrService != null) {
                    characteristic = hrService.getCharacteristic(UUID
                            .fromString(HR_MEASUREMENT_CONTROL_CHARACTERISTIC_UUID));
                    if (characteristic != null) {
                        Log.i(TAG, "HR MEASUREMENT CONTROL CHARACTERISTIC FOUND.(PULSE)");
                        // Write value-"0X00"
                        byte[] value = new byte[1];
                        value[0] = 0;
                        // 0 makes setNotification use indications for wave data. This write is
                        // also queued.
                        measurementTypeFlag = 0; // Measurement Type Pulse
                        characteristic.setValue(value);
                        operationQueue.add(new OperationRequest(
                                OperationRequest.RequestType.CHARA_WRITE, characteristic));
                        doOperation(false);

                    } else {
                        Log.i(TAG, "HR MEASUREMENT CONTROL CHARACTERISTIC NOT FOUND.");
                    }
                } else {
                    Log.i(TAG, "HEART RATE SERVICE NOT FOUND.");
                }
                break;
            default:
                break;

        }
    }

    /**
     * This method is a method to set sleep mode.
     * <p>
     * This method is a method to set sleep mode.
     *
     * </p>
     *
     * @param sleepMode
     *            set sleep mode.
     */
    public void setSleepMode(boolean sleepMode) {
        // Get Sleep Analysis Serice Characteristics
        sleepService = mBluetoothGatt
                .getService(UUID.fromString(SLEEP_ANALYSIS_SERVICE_UUID));
        if (sleepService != null) {
            BluetoothGattCharacteristic characteristic = sleepService.getCharacteristic(UUID
                    .fromString(SLEEP_CONTROL_POINT_CHARACTERISTIC_UUID));
            Log.i(TAG, "SLEEP ANALYSIS SERVICE FOUND.");
            if (characteristic != null) {
                Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC FOUND.");

                // Write Packet
                byte[] value = new byte[2];
                if (sleepMode == true) {
                    value[0] = 1; // SLEEP MODE
                } else {
                    value[0] = 0; // NORMAL MODE
                }
                value[1] = 0;
                characteristic.setValue(value);
                // Add operation of write characteristic
                operationQueue.add(new OperationRequest(
                        OperationRequest.RequestType.CHARA_WRITE,
                        characteristic));

            } else {
                Log.i(TAG, "SLEEP CONTROL POINT CHARACTERISTIC NOT FOUND.");
            }
        } else {
            Log.i(TAG, "SLEEP ANALYSIS SERVICE NOT FOUND.");
        }

        // Start operation of write characteristic
        doOperation(false);

    }

    /**
     * This method is a method to set the sensor clock.
     * <p>
     * This method is a method to set the sensor clock.
     *
     * </p>
     *
     * @param cal
     *            set clock.
     */
    public void setSensorTime(Calendar cal) {

        // Get Sensor Clock Service Characteristics
        clockService = mBluetoothGatt
                .getService(UUID.fromString(SENSOR_CLOCK_SERVICE_UUID));
        if (clockService != null) {
            Log.i(TAG, "SENSOR CLOCK SERVICE FOUND.");
            BluetoothGattCharacteristic characteristic = clockService
                    .getCharacteristic(UUID
                            .fromString(SENSOR_CLOCK_CHARACTERISTIC_UUID));
            if (characteristic != null) {
                Log.i(TAG, "SENSOR CLOCK CHARACTERISTIC FOUND.");

                // Write Packet
                byte[] timeData = new byte[7];
                // Same 7-byte layout that onCharacteristicRead parses: year little-endian in bytes
                // 0-1, then 1-based month, day, hour, minute, second. A null calendar sends all
                // seven bytes as zero.
                if (cal != null) {
                    timeData[0] = (byte) (cal.get(Calendar.YEAR) & 0xFF);
                    timeData[1] = (byte) ((cal.get(Calendar.YEAR) >>> 8) & 0xFF);
                    // Calendar month is 0-based
                    timeData[2] = (byte) (cal.get(Calendar.MONTH) + 1 & 0xFF);
                    // The month byte above is (MONTH + 1) & 0xFF, since + binds tighter than &, so
                    // Calendar index 0 goes out as 1.
                    timeData[3] = (byte) (cal.get(Calendar.DAY_OF_MONTH) & 0xFF);
                    timeData[4] = (byte) (cal.get(Calendar.HOUR_OF_DAY) & 0xFF);
                    timeData[5] = (byte) (cal.get(Calendar.MINUTE) & 0xFF);
                    timeData[6] = (byte) (cal.get(Calendar.SECOND) & 0xFF);

                    Log.i(TAG, "SET SENSOR CLOCK:" + cal.getTime().toString());

                } else { // If time is not specified(null)
                    timeData[0] = 0;
                    timeData[1] = 0;
                    timeData[2] = 0;
                    timeData[3] = 0;
                    timeData[4] = 0;
                    timeData[5] = 0;
                    timeData[6] = 0;
                }
                characteristic.setValue(timeData);

                // Add operation of write characteristic
                operationQueue.add(new OperationRequest(
                        OperationRequest.RequestType.CHARA_WRITE,
                        characteristic));

            } else {
                Log.i(TAG, "SENSOR CLOCK CHARACTERISTIC NOT FOUND.");
            }
        } else {
            Log.i(TAG, "SENSOR CLOCK SERVICE NOT FOUND.");
        }

        // Start operation of write characteristic
        doOperation(false);
    }

    /**
     * This method is a method to get FW Type from the function data of the
     * scanned device.
     * <p>
     *
     * </p>
     *
     * @param scannedDevice
     *            scannedDevice.
     * @return FWTYpe
     */
    protected BleConstants.FWType getFWTypeInformation(BluetoothDevice scannedDevice) {

        // The scanner records function lists keyed by device address, so only devices seen by the
        // latest scan resolve.
        List<BleConstants.FunctionType> list = bleScanManager
                .getFunctionDataMap().get(scannedDevice.getAddress());
        // A missing or empty list gives unknown. Otherwise any one of the five function types is
        // enough for a monitor, and other entries are ignored.
        if ((list == null) || (list.size() == 0)) {
            return BleConstants.FWType.FW_TYPE_UNKNOWN;
        } else {
            if ((list.contains(BleConstants.FunctionType.FUNC_TYPE_ACTIVITY) == false)
                    &&
                    (list.contains(BleConstants.FunctionType.FUNC_TYPE_ECG) == false)
                    &&
                    (list.contains(BleConstants.FunctionType.FUNC_TYPE_PULSE) == false)
                    &&
                    (list.contains(BleConstants.FunctionType.FUNC_TYPE_PO) == false)
                    &&
                    (list.contains(BleConstants.FunctionType.FUNC_TYPE_SLEEP) == false)
                    ) {
                return BleConstants.FWType.FW_TYPE_UNKNOWN;
            } else {
                return BleConstants.FWType.FW_TYPE_MONITOR;
            }
        }
    }

    /**
     * This method is a method to set METs.
     * <p>
     *
     * </p>
     *
     * @param mets
     *            METs value (clamped to 0..65535).
     * @param type
     *            true:custom mode, false:default mode.
     */
    protected void setMETs(int mets, boolean type) {
        // Get Activity Meter characteristics
        amService = mBluetoothGatt
                .getService(UUID.fromString(ACTIVITY_METER_SERVICE_UUID));
        if (amService != null) {
            BluetoothGattCharacteristic characteristic = amService.getCharacteristic(UUID
                    .fromString(ACTIVITY_METER_CONTROL_CHARACTERISTIC_UUID));
            Log.i(TAG, "ACTIVITY METER SERVICE FOUND.");
            if (characteristic != null) {
                Log.i(TAG, "ACTIVITY METER CONTROL POINT CHARACTERISTIC FOUND.");

                // Write Packet
                byte[] value = new byte[3];
                // Byte 0 is the mode, 2 for custom and 0 for default. getMETs reads the value back
                // from offset 1 of the same characteristic.
                if (type == true) {
                    value[0] = 2; // Custom Mode
                } else {
                    value[0] = 0; // Default Mode
                }
                // Clamping keeps the value within the two bytes sent: 70000 goes out as 65535 and
                // -5 as 0.
                if (mets > 65535) {
                    mets = 65535;
                } else if (mets < 0) {
                    mets = 0;
                }

                // Little-endian: 300 = 0x012C gives value[1] = 0x2C and value[2] = 0x01.
                value[1] = (byte) (mets & 0xFF);
                value[2] = (byte) ((mets >>> 8) & 0xFF);

                characteristic.setValue(value);
                // Add operation of write characteristic
                operationQueue.add(new OperationRequest(
                        OperationRequest.RequestType.CHARA_WRITE,
                        characteristic));

            } else {
                Log.i(TAG, "ACTIVITY METER CONTROL POINT CHARACTERISTIC NOT FOUND.");
            }
        } else {
            Log.i(TAG, "ACTIVITY METER SERVICE NOT FOUND.");
        }

        // Start operation of write characteristic
        doOperation(false);
    }

    /**
     * This method is a method to request the METs value.
     * <p>
     *
     * </p>
     */
    protected void getMETs() {
        // The result arrives in onCharacteristicRead, which reports bytes 1-2 as ACTIVITY_METS.
        this.readCharacteristic(ACTIVITY_METER_SERVICE_UUID, ACTIVITY_METER_CONTROL_CHARACTERISTIC_UUID);
    }

    /**
     * This method is a method to read Characteristic.
     * <p>
     *
     * </p>
     *
     * @param service
     *            UUID of service
     * @param chara
     *            UUID of charasteristic
     */
    public void readCharacteristic(String service, String chara) {
        // These generic helpers keep the service they look up in a local, so they never change the
        // cached services. mBluetoothGatt is used before any null check, so a connection is
        // required.
        BluetoothGattCharacteristic characteristic;

        // Get the service
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UUID.fromString(service));
        if (gattService != null) {
            Log.i(TAG, "SERVICE FOUND.");
            characteristic = gattService.getCharacteristic(UUID
                    .fromString(chara));
            if (characteristic != null) {
                Log.i(TAG, "CHARACTERISTIC FOUND.");
                // Add operation of read characteristic
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.CHARA_READ, characteristic));
            } else {
                Log.i(TAG, "CHARACTERISTIC NOT FOUND.");
            }
        }

        // Start operation of read characteristic
        doOperation(false);
    }

    /**
     * This method is a method to write Characteristic.
     * <p>
     *
     * </p>
     *
     * @param service
     *            UUID of service
     * @param chara
     *            UUID of charasteristic
     * @param data
     *            writing data
     */
    public void writeCharacteristic(String service, String chara, byte[] data) {
        BluetoothGattCharacteristic characteristic;

        // Get the service
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UUID.fromString(service));
        if (gattService != null) {
            characteristic = gattService.getCharacteristic(UUID
                    .fromString(chara));
            if (characteristic != null) {
                Log.i(TAG, "CHARACTERISTIC FOUND.");
                // The data is set on the shared characteristic object when queued. The write sends
                // whatever value that object holds when its turn comes.
                characteristic.setValue(data);
                // Add operation of write characteristic
                operationQueue.add(new OperationRequest(OperationRequest.RequestType.CHARA_WRITE, characteristic));
            } else {
                Log.i(TAG, "CHARACTERISTIC NOT FOUND.");
            }
        } else {
            Log.i(TAG, "SERVICE NOT FOUND.");
        }

        // Start operation of write characteristic
        doOperation(false);
    }

    /**
     * This method is a method to read Descrriptor.
     * <p>
     *
     * </p>
     *
     * @param service
     *            UUID of service
     * @param chara
     *            UUID of charasteristic
     * @param desc
     *            UUID of dscrriptor
     */
    public void readDescriptor(String service, String chara, String desc) {
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;

        // Get the service
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UUID.fromString(service));
        if (gattService != null) {
            Log.i(TAG, "SERVICE FOUND.");
            characteristic = gattService.getCharacteristic(UUID
                    .fromString(chara));
            if (characteristic != null) {
                Log.i(TAG, "CHARACTERISTIC FOUND.");

                if (mBluetoothGatt != null) {

                    descriptor = characteristic.getDescriptor(UUID.fromString(desc));

                    // Add operation of read descriptor.
                    operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_READ,
                            descriptor));

                }

            }
        }

        // Start operation of read descriptor
        doOperation(false);
    }

    /**
     * This method is a method to write Descrriptor.
     * <p>
     *
     * </p>
     *
     * @param service
     *            UUID of service
     * @param chara
     *            UUID of charasteristic
     * @param desc
     *            UUID of dscrriptor
     * @param data
     *            value to write to the descriptor
     */
    public void writeDescriptor(String service, String chara,
            String desc, byte[] data) {
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;

        // Get the service
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UUID.fromString(service));
        if (gattService != null) {
            Log.i(TAG, "SERVICE FOUND.");
            characteristic = gattService.getCharacteristic(UUID
                    .fromString(chara));
            if (characteristic != null) {
                Log.i(TAG, "CHARACTERISTIC FOUND.");

                if (mBluetoothGatt != null) {
                    // Local notification routing is turned on before the descriptor write,
                    // whatever value is written.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    Log.d(TAG, "characteristic notification setting change");

                    descriptor = characteristic.getDescriptor(UUID.fromString(desc));
                    descriptor.setValue(data);
                    // Add operation of write descriptor.
                    operationQueue.add(new OperationRequest(OperationRequest.RequestType.DESC_WRITE,
                            descriptor));

                }

            }
        }

        // Start operation of write descriptor
        doOperation(false);
    }
}
