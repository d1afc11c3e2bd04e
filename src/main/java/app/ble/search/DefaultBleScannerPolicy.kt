/*
 * Keeps a start/stop policy for one BLE search, driven by a main-looper Handler and a single
 * status field. startSearch begins a search at once, and each start arms a three-minute timer.
 * When that timer fires, the search stops, waits five seconds and then restarts by itself.
 * stopSearch stops at once only if the current search has run longer than the minimum interval;
 * otherwise it posts a delayed stop. Each step reports to the inherited callback through
 * onScanStarted or onScanStopped.
 */
package app.ble.search

import android.os.Handler
import android.os.Looper
import app.util2.Log2 as Log

/**
 * 蓝牙搜索调理器
 */
open class DefaultBleScannerPolicy : BleScanPolicy() {

    companion object {
        private const val TAG = "DefaultBleScannerPolicy"
        private const val MIN_SEARCH_INTERVAL_MS = 10 * 1000L //最小搜索间隔
        private const val MAX_SEARCH_TIME_MS = 3 * 60 * 1000L //最大搜索时长
        private const val RESTART_DELAY_MS = 5 * 1000L //延迟重新搜索时间

        //事件定义
        private const val MSG_PENDING_STOP = 0x11111201
        private const val MSG_REACH_MAX_SEARCH_TIME = 0x11111202
        private const val MSG_RESTART_SEARCH = 0x11111203
    }

    /**
     * Messages run on the main thread. Each branch checks status again, so a delayed stop or
     * restart does nothing if the state has changed since it was posted.
     */
    private val policyHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        Log.verbose(TAG, "handleMsg: ${convertEvent(msg.what)}")
        when (msg?.what) {
            MSG_PENDING_STOP -> { //执行搜索停止操作
                if (status == ScanState.WAITING_STOP) {
                    dispatchStop()
                }
            }
            MSG_REACH_MAX_SEARCH_TIME -> { //达到最大搜索时间
                reachMaxSearchTime()
            }
            MSG_RESTART_SEARCH -> { //重新搜索
                if (status == ScanState.RE_STARTING) {
                    dispatchStart()
                }
            }
        }
        // Returning true marks the message as handled, so the Handler does not pass it on.
        true
    })

    /** 上一次进行搜索的时间戳 */
    private var lastSearchStartTime = 0L

    /**
     * IDLE, SEARCHING, WAITING_STOP (a delayed stop is pending) and RE_STARTING (paused before an
     * automatic restart) are the states this class moves between.
     */
    private var status: ScanState = ScanState.IDLE

    /**
     * 检查是否满足最后搜索要求；
     * 1. 至少搜索MIN_SEARCH_INTERVAL_MS时间
     */
    private fun checkLeastSearchTime(): Boolean {
        // The check is strict. A search started at t=0 can be stopped at once from t=10001 ms, but
        // not at t=10000.
        return System.currentTimeMillis() - lastSearchStartTime > MIN_SEARCH_INTERVAL_MS
    }

    /**
     * 调用onScanStarted，发送EV_REACH_MAX_SEARCH_TIME事件
     */
    private fun dispatchStart() {
        Log.verbose(TAG, "dispatchStart, status=$status")
        lastSearchStartTime = System.currentTimeMillis()
        status = ScanState.SEARCHING
        // Removing the pending stop lets a start during WAITING_STOP keep searching. Re-posting
        // the max-time message makes the three minutes count from the newest start.
        policyHandler.removeMessages(MSG_PENDING_STOP)
        policyHandler.removeMessages(MSG_REACH_MAX_SEARCH_TIME)
        policyHandler.sendEmptyMessageDelayed(MSG_REACH_MAX_SEARCH_TIME, MAX_SEARCH_TIME_MS)
        callback?.onScanStarted()
    }

    /**
     * 调用onScanStopped
     * 发送如下事件：
     * 清除REACH_MAX_SEARCH_TIME事件
     * 清除RESTART_SEARCH事件
     */
    private fun dispatchStop() {
        Log.verbose(TAG, "dispatchStop, status=$status")
        // Clearing both timers means that no automatic restart or max-time stop fires after an
        // explicit stop.
        status = ScanState.IDLE
        policyHandler.removeMessages(MSG_REACH_MAX_SEARCH_TIME)
        policyHandler.removeMessages(MSG_RESTART_SEARCH)
        callback?.onScanStopped()
    }

    /**
     * 处理到达最大搜索时间
     */
    private fun reachMaxSearchTime() {
        Log.verbose(TAG, "reachMaxSearchTime")
        dispatchStop()
        // The status is set after dispatchStop, because dispatchStop resets it to IDLE and removes
        // any restart message. The new restart message is posted after that removal, so it
        // survives.
        status = ScanState.RE_STARTING
        //发送重新搜索事件
        policyHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH, RESTART_DELAY_MS)

    }

    /*************以下对外提供的接口***************/

    override fun isSearching(): Boolean {
        // RE_STARTING still counts as searching, so callers see the five-second pause as part of
        // one search even though onScanStopped was called.
        return status == ScanState.SEARCHING || status == ScanState.RE_STARTING
    }

    override fun startSearch() {
        Log.verbose(TAG, "onStartSearch, status=$status")
        when (status) {
            // From WAITING_STOP this resumes the search and cancels the delayed stop. In SEARCHING
            // or RE_STARTING the call is ignored.
            ScanState.IDLE, ScanState.WAITING_STOP -> {
                dispatchStart()
            }
            else -> Unit
        }
    }

    override fun stopSearch() {
        Log.verbose(TAG, "onStopSearch, status=$status")
        when (status) {
            ScanState.SEARCHING -> {
                if (checkLeastSearchTime()) {
                    dispatchStop()
                } else {
                    // For example, a search started at t=0 and stopped at t=3000 ms gets a stop
                    // delayed by 7000 ms. It lands at the ten-second mark, unless startSearch
                    // cancels it first.
                    status = ScanState.WAITING_STOP
                    //进行延迟的stop
                    policyHandler.sendEmptyMessageDelayed(MSG_PENDING_STOP,
                            lastSearchStartTime + MIN_SEARCH_INTERVAL_MS - System.currentTimeMillis())
                }
            }
            // Stopping during the restart pause removes the queued restart and calls onScanStopped
            // a second time.
            ScanState.RE_STARTING -> dispatchStop()
            else -> Unit
        }
    }

    /**
     * This only produces labels for the verbose log.
     */
    private fun convertEvent(event: Int): String {
        return when (event) {
            MSG_PENDING_STOP -> "EV_PENDING_STOP"
            MSG_REACH_MAX_SEARCH_TIME -> "EV_REACH_MAX_SEARCH_TIME"
            MSG_RESTART_SEARCH -> "EV_RESTART_SEARCH"
            else -> "Unknown:$event"
        }
    }

}
