/*
 * Asks the manager to discover services on the connected device. When discovery reports back, it
 * passes the status to connCallback.onServicesDiscovered2 and finishes whatever that status is.
 */
package app.ble.action

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import app.ble.base.RetryAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.util2.Log2

/**
 * 发现远端设备的服务
 */
@TargetApi(18)
class DiscoveryServiceAction(root: BleTask, val bleManager: BleManager,
                             val connCallback: BleActionCallback
) : RetryAction(
    root, 1
) {


    override fun process(): Boolean {
        super.process()
        Log2.verbose("BleTrace", "DiscoveryServiceAction process")
        bleManager.discoverServices()
        return true
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int): Boolean {
        Log2.verbose("BleTrace", "DiscoveryServiceAction onServicesDiscovered")
        connCallback.onServicesDiscovered2(status)
        finish()
        return true
    }

    /**
     * Reports the connection as failed with no gatt, then calls root.consumeNext before finishing.
     */
    override fun onFailed() {
        connCallback.onConnectionResult(null, false)

        root.consumeNext()
        finish()
    }

}
