/*
 * Ends the action after delayMilis milliseconds: process posts a delayed message to a main-looper
 * Handler whose callback calls finish.
 */
package app.ble.action

import android.os.Handler
import android.os.Looper
import app.ble.base.BleAction
import app.ble.base.BleTask

/**
 * 延时指定的毫秒数后结束本动作。
 */
class DelayAction(root: BleTask, val delayMilis: Long) : BleAction(root) {

    private val DELAY = 1

    private var handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        finish()
        true
    })

    override fun process(): Boolean {

        handler.sendEmptyMessageDelayed(DELAY, delayMilis)
        return true
    }

}
