/*
 * BLE profile for the band: it registers service fff0 and characteristic fff4 with the base
 * manager, sends commands to characteristic fff1 and requests notifications rather than
 * indications.
 */
package ble.throughput;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import shoes.sync.BaseBleManager;

public class SyncBleProfile extends BaseBleManager {
    public SyncBleProfile(Context context) {
        super(context);
        setServiceUuid("0000fff0-0000-1000-8000-00805f9b34fb");
        setCharacteristicUuid("0000fff4-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public boolean writeValue(byte[] bytes) {
        // Returns the result of writing bytes to 0xfff1.
        return writeCommand("0000fff0-0000-1000-8000-00805f9b34fb", "0000fff1-0000-1000-8000-00805f9b34fb", bytes);
    }

    @Override
    public int getWriteType() {
        // With no-response writes the peripheral sends no write response, so delivery of each
        // command is not confirmed at the GATT level.
        return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    @Override
    @SuppressLint("NewApi")
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }
}
