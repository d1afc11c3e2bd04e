/*
 * Delivers TrainingData to the callback on the main thread. It keeps re-sending the latest item
 * every second, or every five seconds while the course status is PAUSE. Repeats continue until
 * newer data replaces the item or release stops everything. touping posts a copy, each delivery
 * reschedules itself, and the stop message clears the queue.
 */
package ble.util2

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.training.CourseStatus
import app.training.TrainingData

class ToupingHelper constructor(private val callback: ToupingHelperCallback) {

    private var released = false

    private val handler = Handler(Looper.getMainLooper()) {
        handleMsg(it)
        true
    }

    private fun realTouping(data: TrainingData) {
        if (released) return
        if (data.courseStatus == CourseStatus.PAUSE.value) {
            scheduleAuto(LONG_DELAY, data)
        } else {
            scheduleAuto(SHORT_DELAY, data)
        }
        callback.onData(data)
    }


    private fun handleMsg(msg: Message) {
        if (released) return
        when (msg.what) {
            MSG_STOP -> {
                released = true
                handler.removeCallbacksAndMessages(null)
            }

            MSG_DELAYED_SEND -> {
                realTouping(msg.obj as TrainingData)
            }

            MSG_SEND -> {
                realTouping(msg.obj as TrainingData)
            }
        }

    }

    private fun scheduleAuto(delay:Long,data:TrainingData){
        // Removing the pending delayed send first leaves a single repeat timer, carrying the last
        // data delivered.
        handler.removeMessages(MSG_DELAYED_SEND)
        handler.sendMessageDelayed(
            Message.obtain(handler, MSG_DELAYED_SEND, data),
            delay
        )

    }

    fun touping(data: TrainingData) {
        if (released) return
        handler.sendMessage(
            Message.obtain(
                handler,
                MSG_SEND,
                data.copy() //记得拷贝
            )
        )
    }

    companion object {
        const val MSG_STOP = 1
        const val MSG_SEND = 2
        const val MSG_DELAYED_SEND = 3
        const val SHORT_DELAY = 1000L
        const val LONG_DELAY = 5000L
    }

    fun release() {
        // Stop travels through the queue, so sends queued ahead of it are still delivered.
        handler.sendEmptyMessage(MSG_STOP)
    }
}
