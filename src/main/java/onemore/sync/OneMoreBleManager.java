package onemore.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import shoes.sync.BaseBleManager;

/**
 * The link to the 1MORE earphones: notifications on the base's data characteristic (app.skip.BleUuids),
 * commands written to it without response, and MTU results passed to the sync callback.
 */
@SuppressLint("NewApi")
public class OneMoreBleManager extends BaseBleManager {
    public SyncCallback syncCallback;

    public OneMoreBleManager(Context context) {
        super(context);
    }

    public void setSyncCallback(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public boolean writeValue(byte[] value) {
        return writeCommand(serviceUuid, characteristicUuid, value);
    }

    @Override
    public void dispatchMtuChanged(boolean isSucceed, int mtu) {
        super.dispatchMtuChanged(isSucceed, mtu);
        if (syncCallback != null) {
            syncCallback.onMtuChanged(isSucceed, mtu);
        }
    }

    @Override
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }

    @Override
    public int getWriteType() {
        return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }
}
