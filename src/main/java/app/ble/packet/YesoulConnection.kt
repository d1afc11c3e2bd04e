/*
 * Sets up a task-based BLE manager for one GATT service and builds each connection attempt as a
 * YesoulDeviceManager task. Parsed frames go to a YesoulDataHandler. Each connection result is
 * saved in lastConnectFailed. The next getConnTask reads that flag to decide whether the task must
 * look the device up again before connecting.
 */
package app.ble.packet

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import app.ble.base.BleGattCallback
import app.ble.base.BleTask
import app.ble.base.BaseTaskBleManager
import app.ble.base.BaseTaskBleManager.ConnectInfo
import app.ble.info.BleInfo
import app.ble.info.BleServiceInfo
import app.ble.info.CharacteristicInfo
import java.util.UUID

/**
 * productId may be null here, but getConnTask asserts it is non-null, so building a task
 * needs one.
 */
class YesoulConnection(context: Context, val productId: String?, private val callback2: YesoulCallback): BaseTaskBleManager(context, callback2) {

    /**
     * Set after every connection result and read when the next task is built, so one failure makes
     * the next attempt start with device lookup.
     */
    var lastConnectFailed = false

    init {
        // connectInfo is assigned here while the object is being built, before any task can be
        // created from it.
        initConnectInfo()
    }

    override fun initConnectInfo() {
        val service =  UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val characteristic1 =  UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val characteristic2 =  UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which is written
        // to turn notifications on.
        val descriptor =  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        val yesoulInfo = BleServiceInfo(service)
        val pre = CharacteristicInfo(service, characteristic1, null, 2)
        val next = CharacteristicInfo(service, characteristic2, descriptor, 2)
        // fff1 must stay first in characteristics, because YesoulDeviceManager passes
        // characteristics[0] to AuthResponseHandler.
        yesoulInfo.characteristics = listOf(pre)
        // Every pending characteristic gets its own EnableNotifyAction, so fff4 is the one whose
        // notifications are switched on.
        yesoulInfo.pendingCharacteristics = listOf(next)

        val bleInfo = BleInfo(yesoulInfo)
        connectInfo = ConnectInfo(bleInfo)
    }

    override fun getConnTask(device: BluetoothDevice?): BleTask {
        // The flag is read when the task is built, not when it runs, so only the result of the
        // previous connection counts.
        return YesoulDeviceManager(context, callback2, this, this, lastConnectFailed, productId!!, device)
    }

    override fun createDefaultHandler(): BleGattCallback {
        return YesoulDataHandler(this, callback as YesoulCallback)
    }

    override fun onConnectionResult(gatt: BluetoothGatt?, success: Boolean) {
        super.onConnectionResult(gatt, success)
        // The flag is updated after the base handling, so it describes this attempt when the
        // following task is built.
        lastConnectFailed = !success
    }

}
