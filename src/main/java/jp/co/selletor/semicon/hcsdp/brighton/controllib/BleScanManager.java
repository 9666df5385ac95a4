/*
 * Scans for BLE advertisers, filters them by an optional name and address, reports each match
 * through BleCallback and records its manufacturer payload and decoded function list, keyed by
 * device address. The constructor prepares either the BluetoothLeScanner path (API 21 and up) or
 * the older LeScanCallback path, and startScan and the two stop methods branch on the same API
 * level check. startScan clears both maps, schedules a stop after SCAN_PERIOD on the given
 * Handler, then starts scanning; callers in the package read the results through the protected
 * getters.
 */
package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BleScanManager {
    private static final String TAG = "HCSDP_COLLECTORLIB";

    /**
     * Milliseconds; startScan hands it to Handler.postDelayed, so a scan runs for 5 seconds unless
     * stopped earlier.
     */
    private final long SCAN_PERIOD = 5000;

    /**
     * A null filter matches every device; when both are set a device must match both.
     */
    private String targetDeviceName = null;
    private String targetDeviceBDAddress = null;

    /**
     * The constructor sets either the scanner and mScanCallback or mLeScanCallback, by API level;
     * the other stays null.
     */
    private BluetoothLeScanner mBluetoothLeScanner = null;
    private ScanCallback mScanCallback =  null;
    private LeScanCallback mLeScanCallback =  null;

    /**
     * Both maps are written by the scan callbacks, cleared on each startScan, and a device seen
     * again overwrites its earlier entry.
     */
    private HashMap<String, byte[]> manufacturerSpecificDataMap = new HashMap<String, byte[]>();
    private HashMap<String, List<BleConstants.FunctionType>> functionDataMap = new HashMap<String, List<BleConstants.FunctionType>>();

    /**
     * コンストラクタ<br>
     * 端末のAPIレベルの判定を行う。
     */
    @SuppressLint("NewApi")
    public  BleScanManager(final BluetoothAdapter mBluetoothAdapter,final BleCallback bleCallback,String deviceName,String bdaddress){

        // Read by both callbacks on every result, so the filter is fixed for the life of this
        // object.
        this.targetDeviceName = deviceName;
        this.targetDeviceBDAddress = bdaddress;

        if(Build.VERSION.SDK_INT >= 21){
            Log.d(TAG,"Android device is over API 21. Set BluetoothLeScanner");
            // Android 5.0以上のためBluetoothLeScanner以下を使用
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // Runs once per advertisement received while the scan is on.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    Log.d(TAG,"Get Scan Result!");
                    BluetoothDevice device = result.getDevice();
                    // equals returns false when device.getName() is null, so an unnamed device
                    // never passes a name filter.
                    boolean targetDeviceFlag = true;
                    if(targetDeviceName != null && !targetDeviceName.equals(device.getName())){
                        targetDeviceFlag = false;
                    }
                    if(targetDeviceBDAddress != null && !targetDeviceBDAddress.equals(device.getAddress())){
                        targetDeviceFlag = false;
                    }
                    if(targetDeviceFlag){
                        Log.i(TAG,"BLE DEVICE " + device.getName() + " is detected.");
                        Log.i(TAG,"DEVICE ADDRESS:" + device.getAddress());
                        Log.i(TAG,"Callback for SensorDevice detected.");
                        bleCallback.callbackOnSensorDeviceDetected(device);
                        // Returns the bytes that follow the two-byte company ID 0x0004 in the
                        // advertisement, or null when no such entry is present.
                        byte[] extractManufacturerSpecificData = result.getScanRecord().getManufacturerSpecificData(0x0004);
                        // The stored value is the full payload after the company ID; devices
                        // without it are still reported but get no map entries.
                        if(extractManufacturerSpecificData != null){
                            //Add DeviceInfo to Map
                            manufacturerSpecificDataMap.put(device.getAddress(), extractManufacturerSpecificData);
                            //Add Function Data to Map
                            byte[] function = new byte[Math.max(extractManufacturerSpecificData.length-1, 0)];
                            // The first payload byte is dropped before function parsing; Math.max
                            // turns an empty payload into a zero-length array, and this check then
                            // skips the copy. Example: payload {0x10,0x03,0x02,0x05} gives
                            // function {0x03,0x02,0x05}, decoded as ACTIVITY and ECG.
                            if(function.length > 0){
                                System.arraycopy(extractManufacturerSpecificData, 1, function, 0, function.length);
                            }
                            // A zero-length function array yields an empty list, not null.
                            functionDataMap.put(device.getAddress(), getFunctionTypeList(function));
                        }
                    }
                }
                // Batched results are ignored; only onScanResult reports devices.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }
                // A scan failure is not passed on to bleCallback.
                @Override
                public void onScanFailed(int errorCode) {
                }
            };
        } else {
            // Below API 21 the raw advertisement bytes are parsed by getManufacturerSpecificData
            // in this class.
            Log.d(TAG,"Android device is under API 20. Set LeScanCallback");
            // Android 5.0未満のためLeScanCallbackを使用
            mLeScanCallback = new LeScanCallback(){
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Same name and address filter as the API 21 path.
                    boolean targetDeviceFlag = true;
                    if(targetDeviceName != null && !targetDeviceName.equals(device.getName())){
                        targetDeviceFlag = false;
                    }
                    if(targetDeviceBDAddress != null && !targetDeviceBDAddress.equals(device.getAddress())){
                        targetDeviceFlag = false;
                    }
                    if(targetDeviceFlag){
                    Log.i(TAG,"BLE DEVICE " + device.getName() + " is detected.");
                    Log.i(TAG,"DEVICE ADDRESS:" + device.getAddress());
                    Log.i(TAG,"Callback for SensorDevice detected.");
                    bleCallback.callbackOnSensorDeviceDetected(device);
                    // This array already starts past the byte that follows the company ID, so it
                    // is decoded as function data unchanged.
                    byte[] extractManufacturerSpecificData = getManufacturerSpecificData(scanRecord);
                    // When no matching field exists the device is reported but no map entries are
                    // written.
                    if(extractManufacturerSpecificData != null){
                        //Add DeviceInfo to Map
                        manufacturerSpecificDataMap.put(device.getAddress(), extractManufacturerSpecificData);
                        //Add Function Data to Map
                        functionDataMap.put(device.getAddress(), getFunctionTypeList(extractManufacturerSpecificData));
                    }
                }
            }
        };
        }
    }

    /**
     * スキャンを開始するメソッド<br>
     * 端末のAPIレベルによって呼び出されるAPIを変更する。
     * @param mBluetoothAdapter
     */
    @SuppressLint("NewApi")
    public void startScan(final BluetoothAdapter mBluetoothAdapter, Handler bleHandler){
        // Stops scanning after a pre-defined scan period.
        bleHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"BLE DEVICE SCAN TIMEOUT!");
                // Stops with the overload that matches the API level used to start the scan.
                if(Build.VERSION.SDK_INT >= 21){
                    Log.d(TAG,"Android device is over API 21. Start BLE Scan");
                // Android 5.0以上のためBluetoothLeScanner以下を使用
                    stopScan();
                } else {
                    Log.d(TAG,"Android device is under API 20. Start BLE Scan");
                // Android 5.0未満のためLeScanCallbackを使用
                    stopScan(mBluetoothAdapter);
                }
            }
        }, SCAN_PERIOD);
        // Empty Scanned DeviceMap
        manufacturerSpecificDataMap.clear();
        // Both maps are emptied before the new scan starts, so only devices seen in this scan
        // remain.
        functionDataMap.clear();
        ////////////////////////////////////////////////////
        // 端末のAPIレベルによって呼び出されるAPIを変更する。//
        ////////////////////////////////////////////////////
        if(Build.VERSION.SDK_INT >= 21){
            // Results arrive at the callback built in the constructor for this API level.
            Log.d(TAG,"Android device is over API 21. Stop BLE Scan");
            // Android 5.0以上のためBluetoothLeScanner以下を使用
            mBluetoothLeScanner.startScan(mScanCallback);
        } else {
            Log.d(TAG,"Android device is under API 20. Stop BLE Scan");
            // Android 5.0未満のためLeScanCallbackを使用
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    }

    /**
     * スキャンを停止するメソッド<br>
     * 端末のAPIレベルによって呼び出されるAPIを変更する。
     */
    @SuppressLint("NewApi")
    public void stopScan(){
        ////////////////////////////////////////////////////
        // 端末のAPIレベルによって呼び出されるAPIを変更する。//
        ////////////////////////////////////////////////////
        if(Build.VERSION.SDK_INT >= 21){
            // On API 21 and up only this overload stops the scan; below 21 it only logs.
            Log.d(TAG,"Android device is over API 21");
            // Android 5.0以上のためBluetoothLeScanner以下を使用
            mBluetoothLeScanner.stopScan(mScanCallback);
        } else {
            Log.d(TAG,"Android device is under API 20");
        }
    }

    /**
     * Stops the pre-21 scan through the adapter; on API 21 and up it does nothing.
     */
    public void stopScan(final BluetoothAdapter mBluetoothAdapter){
        ////////////////////////////////////////////////////
        // 端末のAPIレベルによって呼び出されるAPIを変更する。//
        ////////////////////////////////////////////////////
        if(Build.VERSION.SDK_INT < 21){
            Log.d(TAG,"Android device is under API 20");
            // Android 5.0未満のためLeScanCallbackを使用
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Returns the live map, so callers see later updates and the clear at the next startScan.
     */
    protected HashMap<String, byte[]> getManufacturerSpecificDataMap(){
        return this.manufacturerSpecificDataMap;
    }

    /**
     * Live map as well; a value can be null when getFunctionTypeList hit a zero or negative field
     * length.
     */
    protected HashMap<String, List<BleConstants.FunctionType>> getFunctionDataMap(){
        return this.functionDataMap;
    }

    //マニュファクチャースペシフィックデータの取得
    private byte[] getManufacturerSpecificData(byte[] data){

        // Walks the advertisement as length-type-value fields: data[i] is the length covering type
        // and payload, data[i+1] the type, and the next field starts at i+length+1. Example:
        // {0x02,0x01,0x06,0x07,0xff,0x04,0x00,0x10,0x03,0x02,0x05} skips the first field, matches
        // at i=3 and returns {0x03,0x02,0x05}.
        int i=0;
        byte[] manufacturerData = null;

        Log.d(TAG,"Search Manufacturer Specific Data from Advertise Data.");
        // scan record よりManufacturerSpecificデータの抽出
        for(i=0;i<data.length;){
            // Stops when fewer than two bytes remain, so a trailing lone length byte is never read
            // as a field.
            if(i+1 > data.length-1){
                break;
            }
            // Bytes are signed, so a length of 0x80 or more reads as negative and, like a zero
            // length, ends the walk at the check below.
            int field_length = data[i];
            int field_type = data[i+1];
            // The signed byte 0xff and the cast (byte)0xff are both -1, so this comparison
            // matches.
            if(field_type == (byte)0xff){
                byte[] hcp_hex = new byte[]{0x04,0x00};
                Log.d(TAG,"Manufacturer Specific Data found.");
                // Requires the two ID bytes 0x04,0x00 and a field end i+length inside the array,
                // which keeps the copy in bounds; a 0xff field with other ID bytes is skipped.
                if(field_length >= 4 && i+field_length < data.length
                        && data[i+2] == hcp_hex[0] && data[i+3] == hcp_hex[1]){
                    Log.d(TAG,"HcSDP Specific Data found.");
                    // Copies from i+5, skipping the byte after the ID, up to the field's last
                    // byte.
                    manufacturerData = new byte[field_length-4];
                    System.arraycopy(data, i+5, manufacturerData, 0, field_length-4);
                    break;
                }
            }
            // Without this a zero length would repeat the same index forever.
            if(field_length <= 0){
                break;
            }
            i+=(field_length+1);
        }
        // Null when no matching field was found.
        return manufacturerData;
    }

    //Function配列の取得
    private List<BleConstants.FunctionType> getFunctionTypeList(byte[] manufacturerData){
        // Reads the same length-type-value layout inside the manufacturer data; the first field of
        // type 0x02 holds a bit mask in its first value byte, and decoding ends there.
        int i=0;

        Log.d(TAG,"Search Function Type from Manufacturer Data.");
        List<BleConstants.FunctionType> functionTypeList = new ArrayList<BleConstants.FunctionType>();

        if(manufacturerData != null){
            for(i=0;i<manufacturerData.length;){
                // Fewer than two bytes left ends the walk and returns the list built so far.
                if(i+1 > manufacturerData.length-1){
                    break;
                }
                int field_length = manufacturerData[i];
                int field_type = manufacturerData[i+1];
                if(field_type == (byte)0x02){
                    Log.d(TAG,"Function Data found.");
                    // A type 0x02 field with no value byte returns the empty list.
                    if(i+2 > manufacturerData.length-1){
                        break;
                    }
                    byte function = manufacturerData[i+2];
                    // Bits 0x01, 0x02, 0x04, 0x08 and 0x10 map in order to ACTIVITY, PULSE, ECG,
                    // SLEEP and PO; mask 0x05 gives ACTIVITY and ECG, and higher bits are ignored.
                    if((function & 0x01) != 0){
                        functionTypeList.add(BleConstants.FunctionType.FUNC_TYPE_ACTIVITY);
                        Log.d(TAG,"ACTIVITY Function found.");
                    }
                    if((function & 0x02) != 0){
                        functionTypeList.add(BleConstants.FunctionType.FUNC_TYPE_PULSE);
                        Log.d(TAG,"PULSE Function found.");
                    }
                    if((function & 0x04) != 0){
                        functionTypeList.add(BleConstants.FunctionType.FUNC_TYPE_ECG);
                        Log.d(TAG,"ECG Function found.");
                    }
                    if((function & 0x08) != 0){
                        functionTypeList.add(BleConstants.FunctionType.FUNC_TYPE_SLEEP);
                        Log.d(TAG,"SLEEP Function found.");
                    }
                    if((function & 0x10) != 0){
                        functionTypeList.add(BleConstants.FunctionType.FUNC_TYPE_PO);
                        Log.d(TAG,"PO Function found.");
                    }
                    break;
                }
                // A zero or negative length before any type 0x02 field returns null rather than an
                // empty list.
                if(field_length <= 0){
                    functionTypeList = null;
                    break;
                }
                i+=(field_length+1);
            }
        } else {
            // A null input also returns null.
            functionTypeList = null;
        }
        // Empty when every field parsed but none had type 0x02.
        return functionTypeList;
    }
}
