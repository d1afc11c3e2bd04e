/*
 * Requests the given MTU, then forwards the reported MTU and status to connCallback.onMtuChanged2
 * and finishes whatever the status is. onFailed reports the connection as failed and calls
 * root.consumeNext.
 */
package app.ble.action

import android.bluetooth.BluetoothGatt
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.base.RetryAction
import app.util2.Log2

class SetMtuAction(val mtu: Int, root: BleTask, val bleManager: BleManager, val connCallback: BleActionCallback) : RetryAction(root, 2) {

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int): Boolean {
        Log2.verbose("BleTrace", "SetMtuAction onMtuChanged")
        // Forwards the callback's mtu parameter, which shadows the requested mtu property.
        connCallback.onMtuChanged2(mtu, status)
        finish()
        return true
    }

    override fun process(): Boolean {
        super.process()
        Log2.verbose("BleTrace", "SetMtuAction process")
        bleManager.requestMtu(mtu)

        return true
    }

    override fun onFailed() {
        connCallback.onConnectionResult(null, false)

        root.consumeNext()
        finish()
    }

}
