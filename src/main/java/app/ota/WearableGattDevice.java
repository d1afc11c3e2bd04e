/*
 * Sets up the GATT link used for upgrades. It uses one service and one characteristic UUID, plus
 * the standard 0x2902 client configuration descriptor, which is written with the
 * notification-enable value. Writes go out without response, the MTU is capped at 185, and service
 * discovery is delayed.
 */
package app.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import shoes.sync.BaseBleManager;

public class WearableGattDevice extends BaseBleManager {

    public WearableGattDevice(Context context) {
        super(context);

        setServiceUuid("66666666-6666-6666-6666-666666666666");
        setCharacteristicUuid("77777777-7777-7777-7777-777777777777");
        setDescriptorUuid("00002902-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }

    @Override
    public int getWriteType() {
        return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

    @Override
    public int getMaxMtu() {
        return 185;
    }

    @Override
    public boolean writeValue(byte[] value) {
        // Has to name the same service and characteristic UUIDs that the constructor sets, or
        // writes go to a different characteristic.
        return writeCommand("66666666-6666-6666-6666-666666666666", "77777777-7777-7777-7777-777777777777", value);
    }

    @Override
    public boolean isDelayDiscoverNeeded() {
        return true;
    }
}
