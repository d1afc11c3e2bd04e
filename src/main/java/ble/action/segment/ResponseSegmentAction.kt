/*
 * Segmented send that only transmits: finish() runs as soon as the last packet is out, no timeout
 * is armed, and incoming notifications are left unconsumed by returning false.
 */
package ble.action.segment

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.scale.message.ScaleMessage

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class ResponseSegmentAction(
    root: BleTask,
    bleManager: BleManager,
    data: List<ByteArray>
) : SegmentAction(root, bleManager, data) {

    override fun onSendOver() {
        super.onSendOver()
        finish()
    }

    /**
     * Replies are never parsed here, so this stays empty.
     */
    override fun onRecv(data: ScaleMessage) {
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ): Boolean {
        return false
    }

    override fun isAutoTimeout(): Boolean {
        return false
    }
}
