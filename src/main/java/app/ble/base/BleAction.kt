/*
 * Base for one step of a BleTask: subclasses implement process, may handle messages posted to
 * innerHandler on the main thread through onMessage, and call finish to hand control back to root.
 */
package app.ble.base

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.os.Looper
import android.os.Message

abstract class BleAction(root: BleTask) : IBleHandler {

    companion object {
        const val NO_MESSAGE = 0
        const val MSG_INNER = 257
    }

    var root: BleTask = root

    var cancelled = false

    val innerHandler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            onMessage(msg)
            return true
        }

    })

    open fun onMessage(msg: Message) {

    }

    abstract fun process(): Boolean

    open fun cancel() {
        cancelled = true
    }


    open fun finish() {
        // Clearing pending messages first keeps queued onMessage calls from running after root is
        // told this action ended.
        innerHandler.removeCallbacksAndMessages(null)
        root.onActionFinished(this)
    }

}
