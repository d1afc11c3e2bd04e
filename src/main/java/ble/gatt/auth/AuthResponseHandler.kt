package ble.gatt.auth

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import app.ble.action.BleActionCallback
import app.ble.base.BleGattAction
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
) : BleGattAction(root) {

    /**
     * A failed or timed-out authentication is not retried.
     */
    override fun shouldRetry(): Boolean = false

    override fun getTimeout(): Long = 10000L

    override fun enableNotifications(): Boolean {
        // Calls the base setup first, then reads the auth characteristic. The read result reaches
        // onCharacteristicRead, which finishes this action.
        super.enableNotifications()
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
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        if (characteristic?.uuid != null && characteristic.uuid.toString() == charUuid.toString()) {
            // Only a value equal to CMD_LEVEL_LOW counts as success and is answered with RES_AUTH.
            // Any other value takes the same path as onAuthFailed.
            if (ByteUtils.equalsArray(characteristic.value, PacketBytes.CMD_LEVEL_LOW)) {
                onAuthSucceeded()
                bleManager.write(PacketBytes.RES_AUTH)
            } else {
                root.consumeNext()
                bleManager.disconnect()
            }
            return true
        }
        return false
    }

    override fun onAuthFailed() {
        root.consumeNext()
        bleManager.disconnect()
    }
}
