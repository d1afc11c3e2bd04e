/*
 * Configures a BaseBleManager for one service and characteristic from BleUuids, and sends every
 * write to that pair.
 */
package app.ota2;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import androidx.annotation.RequiresApi;

import app.skip.BleUuids;
import shoes.sync.BaseBleManager;

public class OtaSyncProfile extends BaseBleManager {

    public OtaSyncProfile(Context context) {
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
        return true;
    }

    @Override
    public int getWriteType() {
        return 1;
    }

    @Override
    public int getMaxMtu() {
        // Caps the MTU this profile asks for at 180 bytes.
        return 180;
    }

    @Override
    @RequiresApi(api = 18)
    public byte[] getEnableNotifyValue() {
        // The platform's notification value, not the indication value.
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }
}
