/*
 * Runs items one at a time on a Looper's thread. Callers add items under a lock, and a MSG_CONSUME
 * message sent to the handler calls consumeNext. consumeNext takes the head, sets busy and passes
 * the item to handleNext, or calls onQueueEmpty when nothing is pending. Busy stays set until
 * resetStatus or forceConsume clears it, so moving on needs a clear plus a trigger.
 */
package app.ble.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.concurrent.atomic.AtomicBoolean

abstract class SerialQueue<T>(looper: Looper) {
    val tag: String = javaClass.simpleName

    private val pendingItems = mutableListOf<T>()
    private val lock = Any()

    @Volatile
    var currentItem: T? = null
    private val busy = AtomicBoolean(false)
    private var looper = looper
    private val consumeCallback = Handler.Callback { msg: Message ->
        if (msg.what == MSG_CONSUME) consumeNext()
        true
    }
    @Volatile
    private var handler: Handler = Handler(looper, consumeCallback)

    // Takes the next pending item unless the previous one is still being handled.
    fun consumeNext() {
        // A trigger that arrives while an item is busy is dropped, not deferred.
        if (busy.get()) return

        val next = synchronized(lock) {
            // currentItem becomes null once the list is empty, so it tracks the item in progress.
            currentItem = if (pendingItems.size > 0) {
                busy.set(true)
                pendingItems.removeAt(0)
            } else null
            currentItem
        }

        if (next != null) {
            // Runs outside the lock, so other threads can enqueue meanwhile. Its Boolean result is
            // ignored here.
            handleNext(next)
        } else {
            onQueueEmpty()
        }
    }

    private fun release() {
        handler.removeCallbacksAndMessages(null)
        clear()
    }

    open fun enqueue(triggerNow: Boolean, vararg item: T) {
        if (item.isEmpty()) return
        synchronized(lock) {
            pendingItems.addAll(item)
        }
        if (triggerNow) triggerConsume()
    }

    open fun enqueueFront(triggerNow: Boolean, vararg item: T) {
        if (item.isEmpty()) return
        synchronized(lock) {
            // Keeps vararg order: enqueueFront(false, a, b) puts a, then b, ahead of the older
            // items.
            pendingItems.addAll(0, item.toList())
        }
        if (triggerNow) triggerConsume()
    }

    open fun onQueueEmpty() {}

    abstract fun handleNext(next: T): Boolean

    fun resetStatus() {
        busy.set(false)
    }

    fun forceConsume() {
        // Unlike resetStatus, this also schedules the next consume.
        busy.set(false)
        triggerConsume()
    }

    fun isEmpty(): Boolean {
        synchronized(lock) {
            return pendingItems.isEmpty()
        }
    }

    fun clear() {
        synchronized(lock) {
            pendingItems.clear()
            currentItem = null
        }
    }


    fun triggerConsume() {
        handler.sendEmptyMessage(MSG_CONSUME)
    }

    override fun toString(): String {
        return "mCurrentItem=$currentItem, pendings=$pendingItems"
    }

    fun getLooper(): Looper = looper

    fun setLooper(looper: Looper) {
        this.looper = looper
        // Checked before removal so a waiting consume is re-sent on the new handler.
        val pending = handler.hasMessages(MSG_CONSUME)
        handler.removeCallbacksAndMessages(null)
        handler = Handler(looper, consumeCallback)
        if (pending) triggerConsume()
    }

    companion object {
        const val MSG_CONSUME: Int = 1
    }


    fun remove(o: T) {
        synchronized(lock) {
            // Removes only the first equal pending entry and leaves currentItem untouched.
            pendingItems.remove(o)
        }
    }
    fun foreach(block: (T) -> Unit) {
        synchronized(lock) {
            // The block runs while holding the lock.
            pendingItems.forEach { block(it) }
        }
    }
}
