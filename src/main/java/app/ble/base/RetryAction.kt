/*
 * Adds timeout-driven retries to a BleAction: process() arms timeoutRunnable on innerHandler, and
 * unless finish() or cancel() removes it, each expiry reruns process() until retryTimes attempts
 * have run, then calls onFailed() and finish().
 */
package app.ble.base

import androidx.annotation.CallSuper
import app.util2.Log2

abstract class RetryAction(
    root: BleTask,
    val retryTimes: Int,
    // 重试间隔
    val retryTimeoutMillis: Long = 5_000,
) : BleAction(root) {

    protected val TAG: String = javaClass.simpleName

    /**
     * Counts from 1: with retryTimes=3, the third timeout fails, so process runs three times; 0 or
     * 1 gives one attempt.
     */
    private var curRetryTimes = 1

    // 定义超时处理
    private val timeoutRunnable = Runnable {
        Log2.verbose(TAG,"$this retryTimes=$retryTimes timeout after $retryTimeoutMillis ms")
        if (curRetryTimes < retryTimes) {
            curRetryTimes++
            process()
        } else {
            Log2.verbose(TAG,"$this failed retryTimes=$retryTimes timeout after $retryTimeoutMillis ms")
            onFailed()
            finish()
        }
    }

    open fun onFailed() {}

    @CallSuper
    override fun process(): Boolean {
        innerHandler.postDelayed(timeoutRunnable, retryTimeoutMillis)
        return true
    }

    override fun cancel() {
        innerHandler.removeCallbacks(timeoutRunnable)
        super.cancel()
    }

    override fun finish() {
        innerHandler.removeCallbacks(timeoutRunnable)
        super.finish()
    }

}
