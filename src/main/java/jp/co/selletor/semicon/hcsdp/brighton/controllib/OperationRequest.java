package jp.co.selletor.semicon.hcsdp.brighton.controllib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * One GATT read or write waiting in BleController's operation queue. A request carries either a
 * characteristic (CHARA_READ, CHARA_WRITE) or a descriptor (DESC_READ, DESC_WRITE).
 */
public class OperationRequest {
    public enum RequestType {
        CHARA_READ,
        CHARA_WRITE,
        DESC_READ,
        DESC_WRITE
    }

    final RequestType type;
    final BluetoothGattCharacteristic chara;
    final BluetoothGattDescriptor desc;

    public OperationRequest(RequestType type, BluetoothGattCharacteristic chara) {
        this.type = type;
        this.chara = chara;
        this.desc = null;
    }

    public OperationRequest(RequestType type, BluetoothGattDescriptor desc) {
        this.type = type;
        this.chara = null;
        this.desc = desc;
    }
}
