/*
 * Runs BLE connection attempts one at a time, with retries and an 8-second timeout per attempt.
 * Callers enqueue a request keyed by a hash, and CONSUME messages on a main-looper Handler take
 * the head request, arm the timeout and start its callback. The outcome comes back through
 * onConnResult or the timeout, both handled on that Handler. It either frees the queue for the
 * next request or retries according to reconnMode. isBusy and curConnRequest describe the single
 * attempt in flight.
 */
package app.ble.base

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.util2.IndexedList
import app.util2.toBoolean
import app.util2.toInt
import java.util.concurrent.atomic.AtomicBoolean

object ConnSequenceManager {

    const val CANCEL = 1
    const val CONSUME = 2
    const val ENQUEUE = 3
    const val ON_CONN_RESULT = 4
    const val CONN_TIMEOUT = 5

    private const val DEFAULT_CONN_TIMEOUT = 8000L // 毫秒


    private val TAG = ConnSequenceManager::class.java.simpleName
    /**
     * Read and modified under lock, because enqueue and cancel reach it directly rather than
     * through the handler.
     */
    private val connSeq: IndexedList<ConnRequest> = IndexedList()
    private val lock: Any = Any()
    /**
     * Set when consume dequeues a request and cleared when that request ends, is dropped or is
     * re-queued; while set, consume returns at once.
     */
    private val isBusy: AtomicBoolean = AtomicBoolean(false)
    /**
     * The request whose attempt is in flight; results and timeouts carrying any other hash are
     * ignored.
     */
    private var curConnRequest: ConnRequest? = null

    private var released = AtomicBoolean(false)

    private class ConnRequest(
        val hash: Int,
        val retryTimes: Int,
        val callback: BleLifecycle,
    ) {
        // Attempts started so far, incremented just before start or startAfter; with retryTimes=2,
        // canRetry holds at 0, 1 and 2 and fails at 3, so start, startAfter(1) and startAfter(2)
        // run, retryTimes+1 attempts in all.
        var currentConnIndex: Int = 0
        var cancelled: Boolean = false
            private set

        fun markCancelled() {
            cancelled = true
        }

        // 首次连接时，currentConnIndex=0，retryTimes=0，canRetry()=true
        // 即 currentConnIndex-1=0-1=-1<0==true
        // 再一次连接时，currentConnIndex=1，retryTimes=0，canRetry()=false
        // 即 currentConnIndex-1=1-1=0<0==false
        @Suppress("RedundantIf")
        fun canRetry(): Boolean = if (currentConnIndex - 1 < retryTimes) true else false

        // Returns the caller's hash, the value onConnResultInternal and cancel compare against.
        override fun hashCode(): Int {
            return hash
        }
    }


    /**
     * Read on each failed attempt that may still retry, so a change applies from the next failure.
     */
    var reconnMode: ReconnMode = ReconnMode.ROTATION_CONN

    private fun consume() {
        if (isBusy.get()) {
            return
        }
        val next = synchronized(lock) {
            val request = if (connSeq.getSize() > 0) {
                isBusy.set(true)
                connSeq.removeAt(0)
            } else {
                null
            }
            curConnRequest = request
            request
        }
        // A dequeued request that is cancelled or out of retries is dropped: isBusy is cleared and
        // the next request is tried.
        if (next != null && !next.cancelled && next.canRetry()) {
            scheduleConnTimeout()
            // Index 0 means a first attempt; otherwise startAfter gets the number of earlier
            // attempts, e.g. 1 on the second.
            if (next.currentConnIndex == 0) {
                next.currentConnIndex++
                next.callback.start()
            } else {
                next.currentConnIndex++
                next.callback.startAfter(next.currentConnIndex - 1)
            }
            return
        }
        isBusy.set(false)
        // Posts another CONSUME instead of looping, so each dequeue runs as its own handler
        // message.
        if (connSeq.getSize() != 0) {
            triggerConsume()
        }
    }

    private fun onConnResultInternal(hash: Int, success: Boolean) {
        val next = curConnRequest ?: return
        // A result for a request that is no longer current is stale.
        if (next.hash != hash) {
            return
        }
        // Success, cancellation or exhausted retries end this request and let the queue move on.
        if (success || next.cancelled || !next.canRetry()) {
            isBusy.set(false)
            triggerConsume()
        } else {
            // 轮询模式
            if (reconnMode == ReconnMode.ROTATION_CONN) {
                // The failed request goes back through addConnRequest, so other queued requests
                // can run before its next attempt.
                isBusy.set(false)
                addConnRequest(next)
            } else {
                // Retries at once, keeping isBusy set so nothing else is dequeued in between.
                next.currentConnIndex++
                scheduleConnTimeout()
                next.callback.startAfter(next.currentConnIndex - 1)
            }
        }
    }

    /**
     * Every queue transition runs on the main thread through this handler; once released, each
     * message is swallowed.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg: Message ->
        if (released.get()) {
            return@Handler true
        }
        when (msg.what) {
            CONSUME -> consume()
            ON_CONN_RESULT -> onConnResultInternal(msg.arg1, toBoolean(msg.arg2))
            CONN_TIMEOUT -> handleConnTimeout()
        }
        true
    }

    private fun scheduleConnTimeout() {
        // Removes any earlier timeout so only one is pending.
        cancelConnTimeout()
        handler.sendEmptyMessageDelayed(CONN_TIMEOUT, DEFAULT_CONN_TIMEOUT)
    }

    private fun handleConnTimeout() {
        val next = curConnRequest ?: return
        // The callback is reset only when no further attempt will follow; the timeout is then
        // handled as a failed result.
        if (next.cancelled) {
            next.callback.reset()
        } else {
            if (!next.canRetry()) {
                next.callback.reset()
            }
        }
        onConnResultInternal(next.hash, false)
    }

    private fun cancelConnTimeout() {
        handler.removeMessages(CONN_TIMEOUT)
    }

    fun onConnResult(hash: Int, success: Boolean) {
        // Cleared before posting, for the current request only, so a pending timeout cannot report
        // the same attempt as failed a second time.
        if (curConnRequest?.hash == hash) {
            cancelConnTimeout()
        }
        // success travels in arg2 through toInt and is read back with toBoolean.
        handler.sendMessage(
            Message.obtain(
                handler,
                ON_CONN_RESULT,
                hash,
                toInt(success)
            )
        )
    }

    fun triggerConsume() {
        handler.sendEmptyMessage(CONSUME)
    }

    fun enqueueConnRequest(hash: Int, retryTimes: Int, callback: BleLifecycle) {
        addConnRequest(ConnRequest(hash, retryTimes, callback))
    }

    private fun addConnRequest(request: ConnRequest) {
        synchronized(lock) {
            // Used both for new requests and for ROTATION_CONN re-queues.
            connSeq.replaceOrAdd(request)
        }
        triggerConsume()
    }

    private fun getNextInfo(next: ConnSequenceManager.ConnRequest?): String {
        return mutableListOf<String>().apply {
            if (next == null) {
                add(" next=null")
            } else {
                add(" next.isCancelled()=${next.cancelled}")
                add(" next.canRetry()=${next.canRetry()}")
                add(" currentConnIndex=${next.currentConnIndex}")
                add(" next=${next}")
            }
        }.joinToString("")
    }

    private fun getEventName(event: Int): String {
        return when (event) {
            CONSUME -> "CONSUME"
            ON_CONN_RESULT -> "ON_CONN_RESULT"
            CONN_TIMEOUT -> "CONN_TIMEOUT"
            else -> "unknown"
        }
    }

    /**
     * 取消连接请求
     * 如果请求还在队列中，直接移除
     * 如果已经在执行，标记为取消
     */
    fun cancel(hash: Int): Boolean {
        // 先检查是否正在执行的请求
        val curRequest = curConnRequest
        // The request stays current; its later result or pending timeout sees cancelled and frees
        // the queue.
        if (curRequest != null && curRequest.hash == hash) {
            curRequest.markCancelled()
            curRequest.callback.stop()
            return true
        }
        // 从队列中查找并移除
        val request = synchronized(lock) {
            connSeq.removeByHash(hash)
        }
        if (request != null) {
            request.markCancelled()
            request.callback.stop()
            return true
        }
        return false
    }

    fun release() {
        // From here the handler drops every message, so nothing is dequeued or retried again.
        released.set(true)
        handler.removeCallbacksAndMessages(null)
        // 将所有 pending 的 ConnRequest 标记为取消，并停止它们的回调
        connSeq.forEach { request ->
            request.markCancelled()
            request.callback.stop()
        }
    }

    enum class ReconnMode {
        // 连接失败且仍可重试时，不重新入队，直接对当前连接请求继续重连
        CONTINUE_CONN,

        // 连接失败且仍可重试时，将该连接请求重新压入队列尾部，轮询连接
        ROTATION_CONN,
    }

}
