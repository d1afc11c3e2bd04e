/*
 * Probes a BLE connection's TX MTU and then its RX MTU as a step sequence on a main-looper
 * Handler, and reports both results once through MtuTestCallback. start() clears any queued steps
 * and begins the TX phase. Replies come back through processTxMtuResult and processRxMtuResult,
 * which only act while taskStatus matches their phase. A phase that gets no reply ends with a
 * fixed fallback value. With no replies at all, the report arrives after about 9 s (3 s + 3 s for
 * TX, 3 s for RX) as reportMtuResult(true, 20, 20).
 */
package app.elmetra.shoe

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.device.util.BleLog

class MtuTestTask(val callback: MtuTestCallback) {

    /**
     * Gates the process* methods, so late or unrequested replies in the wrong phase are ignored.
     */
    private var taskStatus = MtuTaskStatus.IDLE
    /**
     * Keeps the TX result until the RX phase finishes and both values are reported together.
     */
    private var txMtu = 20

    /**
     * Every step and timeout in handleMsg runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        handleMsg(message)
        true
    }

    // Probes the TX MTU first, then the RX MTU; each step falls back to a smaller value after a timeout.
    private fun handleMsg(msg: Message) {
        when (msg.what) {
            MSG_START -> handler.sendEmptyMessage(MSG_TX_START)
            MSG_TX_START -> {
                taskStatus = MtuTaskStatus.TX_TEST
                callback.requestTxMtu(DEFAULT_MTU_TEST)
                handler.sendEmptyMessageDelayed(MSG_TX_TIMEOUT, TIMEOUT_MS)
            }
            // The first TX request got no reply within TIMEOUT_MS, so a smaller value is tried
            // before falling back to DEFAULT_MTU.
            MSG_TX_TIMEOUT -> {
                callback.requestTxMtu(REDUCED_MTU_TEST)
                handler.sendEmptyMessageDelayed(MSG_TX_FALLBACK, TIMEOUT_MS)
            }
            MSG_TX_FALLBACK -> processTxMtuResult(DEFAULT_MTU)
            MSG_RX_START -> {
                taskStatus = MtuTaskStatus.RX_TEST
                callback.requestRxMtu(DEFAULT_MTU_TEST)
                handler.sendEmptyMessageDelayed(MSG_RX_FALLBACK, TIMEOUT_MS)
            }
            MSG_RX_FALLBACK -> processRxMtuResult(DEFAULT_MTU)
        }
    }

    fun start() {
        BleLog.info(TAG, "start")
        // Clears steps left from an earlier run so old timeouts cannot fire into the new one.
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessage(MSG_START)
    }

    fun cancel() {
        BleLog.info(TAG, "cancel")
        handler.removeCallbacksAndMessages(null)
        // After IDLE, any later process* call is ignored.
        taskStatus = MtuTaskStatus.IDLE
    }

    fun processTxMtuResult(actualRx: Int) {
        BleLog.info(TAG, "processTxMtuResult, actualRx=$actualRx")
        if (taskStatus == MtuTaskStatus.TX_TEST) {
            // Removing pending messages stops the TX timeout or fallback from firing after a real
            // reply has been handled.
            handler.removeCallbacksAndMessages(null)
            txMtu = actualRx
            handler.sendEmptyMessage(MSG_RX_START)
        }
    }

    fun processRxMtuResult(actualRx: Int) {
        BleLog.info(TAG, "processRxMtuResult, actualRx=$actualRx")
        if (taskStatus == MtuTaskStatus.RX_TEST) {
            handler.removeCallbacksAndMessages(null)
            taskStatus = MtuTaskStatus.IDLE
            // The reported success flag is true even when both values came from the fallbacks.
            callback.reportMtuResult(true, actualRx, txMtu)
        }
    }

    companion object {
        private const val TAG = "MtuTestTask"
        private const val MSG_START = 256
        private const val MSG_TX_START = 1
        private const val MSG_TX_TIMEOUT = 3
        private const val MSG_TX_FALLBACK = 4
        private const val MSG_RX_START = 5
        private const val MSG_RX_FALLBACK = 6
        private const val TIMEOUT_MS = 3000L
        private const val DEFAULT_MTU_TEST = 155
        private const val REDUCED_MTU_TEST = 47
        private const val DEFAULT_MTU = 20
    }
}
