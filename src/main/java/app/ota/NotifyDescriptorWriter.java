/*
 * Sets up a BaseBleManager for the one service and characteristic from BleUuids. Writes go to that
 * characteristic with the default write type, which asks for a response. Notifications are enabled
 * with the standard notification descriptor value, and service discovery is not delayed.
 */
package app.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import app.skip.BleUuids;

import shoes.sync.BaseBleManager;

public class NotifyDescriptorWriter extends BaseBleManager {

    public NotifyDescriptorWriter(Context context) {
        super(context);
        setServiceUuid(BleUuids.SERVICE_UUID);
        setCharacteristicUuid(BleUuids.CHARACTERISTIC_UUID);
    }

    @Override
    public boolean writeValue(byte[] data) {
        return writeCommand(BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID, data);
    }

    @Override
    public boolean isDelayDiscoverNeeded() {
        return false;
    }

    @Override
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }


    @Override
    public int getWriteType() {
        return BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
    }
}
