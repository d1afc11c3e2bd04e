/*
 * Configures a BaseBleManager for a device that subscribes through indications on one set of
 * BleUuids and takes commands on a separate write service and characteristic. writeValue routes
 * each write through writeCommand, which looks up the service and characteristic on the current
 * GATT connection before writing.
 */
package shoes.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.device.util.BleLog;
import app.skip.BleUuids;

import java.util.UUID;

@SuppressLint("NewApi")
public class IndicationBleManager extends BaseBleManager {

    public IndicationBleManager(Context context) {
        super(context);

        this.setServiceUuid(BleUuids.INDICATE_SERVICE_UUID);
        this.setCharacteristicUuid(BleUuids.INDICATE_CHARACTERISTIC_UUID);
        this.setDescriptorUuid(BleUuids.INDICATE_DESCRIPTOR_UUID);
    }

    /**
     * Returns false without writing if there is no GATT connection or the service or
     * characteristic is absent; otherwise returns writeCharacteristic's result, which only says
     * whether the write was initiated.
     */
    @Override
    public boolean writeCommand(String serviceUUID, String characteristicUUID, byte[] value) {
        if (getBluetoothGatt() == null) {
            return false;
        }
        BluetoothGattService service = getBluetoothGatt().getService(UUID.fromString(serviceUUID));
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));
        if (characteristic == null) {
            return false;
        }

        characteristic.setValue(value);
        characteristic.setWriteType(characteristic.getWriteType());
        boolean status = getBluetoothGatt().writeCharacteristic(characteristic);
        BleLog.info("BaseBleManager", "write status:" + status);
        return status;
    }

    @Override
    public boolean writeValue(byte[] value) {
        return writeCommand(BleUuids.WRITE_SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID, value);
    }

    /**
     * Indication value here, where RscNotifyBleManager returns the notification value.
     */
    @SuppressLint("NewApi")
    @Override
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    }

    @Override
    public int getWriteType() {
        return BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    }

}
