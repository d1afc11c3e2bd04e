/*
 * Builds the ordered action queue for one connection attempt. It runs an optional device lookup,
 * then connect, service discovery and auth response handling on the first characteristic, then
 * turns on notifications for each pending characteristic. When the lookup resolves a device,
 * onDeviceParsed puts it into the ConnAction that is already queued and notifies the callback. If
 * a disconnect arrives while any action other than ConnAction is running, the manager is paused
 * and this task is cancelled.
 */
package app.ble.packet

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import ble.action.health.HealthDeviceAction
import ble.action.health.HealthDeviceCallback
import ble.gatt.auth.AuthResponseHandler
import app.ble.action.BleActionCallback
import app.ble.action.ConnAction
import app.ble.action.DiscoveryServiceAction
import app.ble.action.EnableNotifyAction
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

class YesoulDeviceManager(context: Context, val yesoulCallback: YesoulCallback, connCallback: BleActionCallback, bleManager: BleManager, lastConnectFailed: Boolean, productId: String, r: BluetoothDevice?): BleTask(Looper.getMainLooper(), bleManager), HealthDeviceCallback {

    var context: Context = context
    var device: BluetoothDevice? = r
    val profile = bleManager.getConnInfo()
    /**
     * Built with the constructor's device, which may be null. onDeviceParsed later replaces it,
     * because the lookup is queued ahead of this action.
     */
    var connection: ConnAction = ConnAction(device, profile.flag, 0, bleManager.getGattCallback(), this.context, connCallback, this)

    init {
        val actionList = mutableListOf<BleAction>()
        // When there is no device yet, or the last connection failed, HealthDeviceAction runs first
        // to resolve one.
        if (device == null || lastConnectFailed) {
            // Queued first so that a device exists by the time ConnAction runs.
            actionList.add(HealthDeviceAction(this.context, productId, this, connCallback, bleManager, this))
        }
        actionList.add(connection)
        actionList.add(DiscoveryServiceAction(this, bleManager, connCallback))
        // Authentication comes after discovery and before any notification is enabled.
        actionList.add(
            AuthResponseHandler(
                profile.bleInfo.serviceInfo.serviceUuid,
                profile.bleInfo.serviceInfo.characteristics[0].charUuid,
                this, bleManager, connCallback
            )
        )
        profile.bleInfo.serviceInfo.pendingCharacteristics.forEach { charInfo ->
            actionList.add(EnableNotifyAction(charInfo, this, bleManager, connCallback))
        }
        // Everything goes in one enqueue call so the actions run in the order built above.
        enqueue(false, *actionList.toTypedArray())
    }

    override fun onDeviceParsed(device: ElmetraHealthDevice) {
        // getRemoteDevice throws IllegalArgumentException when the address is not a valid
        // Bluetooth address.
        val btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address)
        this.device = btDevice
        // The queued ConnAction holds its own device reference, so it must be updated as well as
        // this.device.
        this.connection.device = btDevice
        yesoulCallback.onDeviceConnected(device)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        // A disconnect with no current action, or while ConnAction is current, is left to the base
        // handling.
        if (currentItem != null && currentItem !is ConnAction && newState == BluetoothProfile.STATE_DISCONNECTED) {
            bleManager.pauseTask()
            cancel()
            return true
        }
        return super.onConnectionStateChange(gatt, status, newState)
    }

}
