/*
 * Hands the current value of each characteristic change, when gatt and characteristic are both
 * non-null, to the subclass's onValueReceived, then returns the IBleHandler result.
 */
package app.ble.base

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * 一般来说，我们都会通过BLE设备蓝牙服务特征值的notify或indicate功能来被动的获取数据
 */
@TargetApi(18)
abstract class BleGattCallback(
    var bleManager: BleManager
) : IBleHandler {

    /**
     * 特征值变化时回调，将收到的数据交给 onValueReceived 处理
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ): Boolean {
        if (gatt != null && characteristic != null) {
            val value = characteristic.value
            onValueReceived(value)
        }
        // Still returned when a null argument skipped onValueReceived.
        return super.onCharacteristicChanged(gatt, characteristic)
    }

    abstract fun onValueReceived(value: ByteArray)

}
