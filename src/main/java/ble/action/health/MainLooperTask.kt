/*
 * Runs a single BleAction as a BleTask on the main looper, queued at construction.
 */
package ble.action.health

import android.os.Looper
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask

class MainLooperTask(
    bleManager: BleManager, val action: BleAction
) : BleTask(Looper.getMainLooper(), bleManager) {
    init {
        enqueue(false, action)
    }
}
