/*
 * Queues user info, firmware version, BLE version and WiFi version commands as one task on the
 * main looper.
 */
package app.equip.protocol

import android.content.Context
import android.os.Looper
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.command.GetBleVersionCmd
import app.ble.command.GetFirmwareVersionCmd
import app.ble.command.GetUserInfoCmd
import app.ble.command.SendWifiVersionCmd

class WifiScaleSetupManager(
    context: Context,
    bleManager: BleManager,
    callback: WifiScaleCallback
) : BleTask(Looper.getMainLooper(), bleManager) {

    var context: Context = context

    init {
        // Four separate enqueue calls, in the order the commands are listed.
        enqueue(false, GetUserInfoCmd(this, bleManager, callback))
        enqueue(false, GetFirmwareVersionCmd(this, bleManager, callback))
        enqueue(false, GetBleVersionCmd(this, bleManager, callback))
        enqueue(false, SendWifiVersionCmd(this, bleManager, callback))
    }
}
