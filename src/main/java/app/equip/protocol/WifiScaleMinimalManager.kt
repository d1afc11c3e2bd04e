/*
 * Runs a single hardware-configuration command as its own task on the main looper.
 */
package app.equip.protocol

import android.content.Context
import android.os.Looper
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.command.UpdateHardwareConfigCmd

class WifiScaleMinimalManager(
    context: Context,
    bleManager: BleManager,
    callback: WifiScaleCallback
) : BleTask(Looper.getMainLooper(), bleManager) {

    var context: Context = context

    init {
        // The only queued step, so the task's work ends with this command.
        enqueue(false, UpdateHardwareConfigCmd(this, bleManager, callback))
    }
}
