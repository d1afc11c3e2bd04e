/*
 * Enables notification on one characteristic through the manager and waits for either a descriptor
 * write or a characteristic callback. Both forward the status to connCallback.onNotifyResult and
 * finish the action. onFailed reports the connection as failed instead and calls root.consumeNext
 * before finishing.
 */
package app.ble.action

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import app.ble.base.RetryAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.info.CharacteristicInfo
import app.util2.Log2

class EnableNotifyAction(
    val notifyChar: CharacteristicInfo,
    root: BleTask,
    val bleManager: BleManager,
    val connCallback: BleActionCallback) : RetryAction(root, 1) {

    override fun process(): Boolean {
        super.process()
        Log2.verbose("BleTrace", "EnableNotifyAction process")
        bleManager.enableNotify(notifyChar)
        return true
    }

    override fun onFailed() {
        connCallback.onConnectionResult(null, false)

        root.consumeNext()
        finish()
    }


    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int): Boolean {
        Log2.verbose("BleTrace", "EnableNotifyAction onDescriptorWrite, status="+status)
        connCallback.onNotifyResult(status)
        finish()
        return true
    }

    /**
     * Same outcome as onDescriptorWrite; the characteristic argument is ignored and only the
     * status is forwarded.
     */
    override fun handleCharacteristic(characteristic: BluetoothGattCharacteristic?, status: Int): Boolean {
        Log2.verbose("BleTrace", "EnableNotifyAction onNotifyResult, status="+status)
        connCallback.onNotifyResult(status)
        finish()
        return true
    }

}
