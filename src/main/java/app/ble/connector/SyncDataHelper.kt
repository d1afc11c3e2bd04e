/*
 * Runs a device's data sync as a queue of data-type codes, requested one at a time through the
 * connector. startSync queues every type listed for the product type, and startSingleSync queues
 * just one. Each call to syncNextData removes the head of the queue and calls requestSync for it.
 * A result for the current type moves on to the next one, and an empty queue reports success
 * through onSyncResult(true, ""). Progress for the current task is scaled into an overall
 * percentage, and cancelSync clears the queue and reports a failure.
 */
package app.ble.connector

import app.device.util.AccessoryUtils
import app.device.util.BleLog
import ble.accessory.AccessoryDataTypes

class SyncDataHelper(val connector: WatchBandConnector, val productId: String?) {
    companion object {
        const val TAG = "SyncDataHelper"
    }

    /**
     * Comes from the prefix of productId, and the init block uses it to fill syncDataTaskList,
     * which is the full list that startSync copies.
     */
    val productType = AccessoryUtils.parseTypePrefix(productId)
    val syncDataTaskList = mutableListOf<Int>()
    /**
     * The pending queue: syncNextData removes the head before requesting it, so the task in flight
     * is no longer in this list.
     */
    val curDataTaskList = mutableListOf<Int>()
    /**
     * -1 means no task is in flight; processSingleTaskSyncResult ignores results whose type
     * differs from this value.
     */
    var curDataTask = -1
    var curProgress = 0
    /**
     * Size of the queue when the run started, used as the divisor in getRealProgress.
     */
    private var runTaskTotal = 0

    @Volatile
    var syncStatus = SyncStatus.IDLE

    init {
        syncDataTaskList.addAll(AccessoryDataTypes.getDataTypes(this@SyncDataHelper.productType))
    }

    private fun resetTaskList() {
        curDataTask = -1
        curProgress = 0
        curDataTaskList.clear()
        curDataTaskList.addAll(syncDataTaskList)
        runTaskTotal = curDataTaskList.size
    }

    /**
     * When the queue is empty, status goes back to IDLE before onSyncResult is called, so that
     * callback sees isSyncing false and could start a new sync.
     */
    private fun syncNextData() {
        BleLog.debug(TAG, "syncNextData， curDataTaskList=$curDataTaskList")
        if (curDataTaskList.isEmpty()) {
            syncStatus = SyncStatus.IDLE
            connector.onSyncResult(true, "")
        } else {
            val nextTask = curDataTaskList.removeAt(0)
            curDataTask = nextTask
            connector.requestSync(nextTask)
        }
    }

    // Overall progress: share of the finished tasks plus the current task's share
    private fun getRealProgress(progress: Int): Int {
        // Example: total=4 with 2 still queued gives (4-2-1)*100/4 = 25 for the finished tasks,
        // and progress 60 adds 60/4 = 15, so the result is 40.
        val total = runTaskTotal
        return ((total - curDataTaskList.size - 1) * 100f / total + progress / total.toFloat()).toInt()
    }

    private fun resetToSingleTask(type: Int) {
        curDataTask = -1
        curProgress = 0
        curDataTaskList.clear()
        curDataTaskList.add(type)
        runTaskTotal = 1
    }

    private fun type2Name(type: Int) = when (type) {
        1 -> "全天计步"
        2 -> "睡眠"
        3 -> "全天心率"
        4 -> "血压"
        5 -> "GPS运动"
        6 -> "游泳"
        7 -> "跳绳"
        8 -> "全天温度"
        10 -> "日志"
        else -> "unknown type: $type"
    }

    fun startSingleSync(type: Int) {
        if (syncStatus.isSyncing) {
            BleLog.debug(TAG, "startSync, but is already syncing")
            return
        }
        BleLog.debug(TAG, "startSync")
        resetToSingleTask(type)
        syncStatus = SyncStatus.SYNC_DATA
        syncNextData()
    }

    /**
     * success is only logged; a failed task still advances the queue in the same way as a
     * successful one.
     */
    fun processSingleTaskSyncResult(type: Int, success: Boolean) {
        if (!syncStatus.isSyncing) {
            BleLog.debug(TAG, "processSingleTaskSyncResult, type=${type2Name(type)}, but is not syncing")
            return
        }
        if (type != curDataTask) {
            BleLog.debug(TAG, "processSingleTaskSyncResult, type=${type2Name(type)}, but current is ${type2Name(curDataTask)}")
            return
        }
        BleLog.debug(TAG, "processSingleTaskSyncResult, type=${type2Name(type)}, success=$success")
        syncNextData()
    }

    fun processSingleTaskSyncProgress(type: Int, progress: Int) {
        if (!syncStatus.isSyncing) {
            BleLog.debug(TAG, "processSingleTaskSyncProgress, type=${type2Name(type)}, but is not syncing")
            return
        }
        BleLog.debug(TAG, "processSingleTaskSyncProgress, type=${type2Name(type)}, progress=$progress")
        // Clamping to 0..100 keeps the current task's share within 100/total.
        curProgress = getRealProgress(progress.coerceIn(0, 100))
        connector.onSyncTotalProgress(curProgress)
    }

    fun cancelSync() {
        if (!syncStatus.isSyncing) {
            BleLog.debug(TAG, "cancelSync, but is not syncing")
            return
        }
        // Runs before onSyncResult so the status is already IDLE when the callback fires;
        // curProgress and runTaskTotal are left as they are until the next start resets them.
        reset()
        connector.onSyncResult(false, "cancel by user")
    }

    val isSyncing: Boolean
        get() = syncStatus.isSyncing

    fun reset() {
        syncStatus = SyncStatus.IDLE
        curDataTask = -1
        curDataTaskList.clear()
    }
    /**
     * 待命状态，同步状态
     */
    enum class SyncStatus {
        IDLE, SYNC_DATA;

        val isSyncing: Boolean
            get() = this != IDLE
    }

    fun startSync() {
        if (syncStatus.isSyncing) {
            BleLog.debug(TAG, "startSync, but is already syncing")
            return
        }
        BleLog.debug(TAG, "startSync")
        resetTaskList()
        syncStatus = SyncStatus.SYNC_DATA
        syncNextData()
    }
}
