/*
 * Configures a BaseBleManager that subscribes to notifications from one measurement characteristic
 * and passes each changed value straight to its callback; every write reports failure.
 */
package shoes.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

@SuppressLint("NewApi")
public class RscNotifyBleManager extends BaseBleManager {

    public RscNotifyBleManager(Context context) {
        super(context);

        // Running Speed and Cadence service and its measurement characteristic
        this.setServiceUuid("00001814-0000-1000-8000-00805f9b34fb");
        this.setCharacteristicUuid("00002A53-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Nothing happens without a callback; RscDeviceSyncManager sets itself as the callback, so
     * values reach its onDataReceived.
     */
    @Override
    public void dispatchCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (callback != null) {
            callback.onDataReceived(characteristic.getValue());
        }
    }

    /**
     * Always returns false without touching the GATT connection, so commands sent through a sync
     * manager using this class are never written.
     */
    @Override
    public boolean writeValue(byte[] data) {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public byte[] getEnableNotifyValue() {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }

    @Override
    public int getWriteType() {
        return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
    }

}
