package ble.gatt.auth

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import app.ble.action.BleActionCallback
import app.ble.base.RetryAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.packet.PacketBytes
import app.ota.ByteUtils
import java.util.UUID

@TargetApi(18)
class AuthResponseHandler(
    val serviceUuid: UUID,
    val charUuid: UUID,
    root: BleTask,
    val bleManager: BleManager,
    val connCallback: BleActionCallback
) : RetryAction(root, 1, 10000L) {

    /**
     * A failed or timed-out authentication is not retried (one try, 10 s).
     */
    override fun process(): Boolean {
        // Calls the base setup first, then reads the auth characteristic. The read result reaches
        // onCharacteristicRead, which finishes this action.
        super.process()
        bleManager.readChar(serviceUuid, charUuid)
        return true
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        // UUIDs are compared by their string form. A read of any other characteristic returns
        // false and leaves this action running.
        if (characteristic?.uuid != null && characteristic.uuid.toString() == charUuid.toString()) {
            finish()
            return true
        }
        return false
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ): Boolean {
        if (characteristic?.uuid != null && characteristic.uuid.toString() == charUuid.toString()) {
            // Only a value equal to CMD_LEVEL_LOW counts as success and is answered with CMD_LEVEL_HIGH.
            // Any other value takes the same path as onAuthFailed.
            if (ByteUtils.equalsArray(characteristic.value, PacketBytes.CMD_LEVEL_LOW)) {
                // Answered: the failure timeout no longer applies.
                innerHandler.removeCallbacksAndMessages(null)
                bleManager.write(PacketBytes.CMD_LEVEL_HIGH)
            } else {
                root.consumeNext()
                bleManager.disconnect()
            }
            return true
        }
        return false
    }

    override fun onFailed() {
        root.consumeNext()
        bleManager.disconnect()
    }
}
