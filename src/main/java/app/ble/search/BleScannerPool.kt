/*
 * Shares BLE scanners among several callers. Each new request is matched against the filters of
 * scanners already in the pool, and only the filters that no existing task covers get a new
 * ScannerCompat. Each ScannerCompat maps to a ScannerTask, which is the callback handed to that
 * scanner and sends each result on to the callers whose own filter subset matches. stopSearch
 * detaches a caller from every task, then stops and drops any task left with no callers; a failed
 * start or a scan failure also goes through stopSearch. Locks are taken in the order callbackMap,
 * scannerPool, then a task's callbackMap.
 */
package app.ble.search

import app.ble.search.FilterBleScanner.FilterCompat
import app.util2.Log2
import java.util.concurrent.ConcurrentHashMap

internal class BleScannerPool {
    /**
     * One task per scanner; ScannerCompat does not override equals, so each new scanner is a
     * distinct key.
     */
    private val scannerPool = hashMapOf<ScannerCompat, ScannerTask>()
    /**
     * Every caller currently registered with the pool, with the full filter list it asked for;
     * stopSearch only acts on callbacks found here.
     */
    private val callbackMap = hashMapOf<ScanCallbackCompat, List<FilterBleScanner.FilterCompat>>()

    var poolSize = DEFAULT_POOL_SIZE

    fun startSearch(filters: List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        // Copied so the stored list does not change if the caller later changes its own list.
        val targetFilters: MutableList<FilterCompat> = ArrayList()
        targetFilters.addAll(filters)
        Log2.verbose(TAG, "startSearch, callback=$callback, filters=$filters, ${getDebugInfo()}")
        synchronized(callbackMap) {
            // A callback that is already registered is not matched again; the call succeeds
            // without touching any task.
            if (callbackMap.containsKey(callback)) {
                return true
            }
            callbackMap[callback] = targetFilters
        }

        var result = true
        // findExistScanner calls onFindResult before it returns, so result is final when
        // startSearch returns it.
        findExistScanner(targetFilters, object : FindExistScannerCallback {
            override fun onFindResult(
                foundScanners: HashMap<ScannerCompat, List<FilterCompat>>,
                notFoundFilterList: List<FilterCompat>
            ) {
                Log2.verbose(
                    TAG,
                    "startSearch, onFindResult, found=$foundScanners, notFound=$notFoundFilterList"
                )
                for ((tar, existFilters) in foundScanners) {
                    var task: ScannerTask? = null
                    synchronized(scannerPool) {
                        // Can be null because a concurrent stopSearch may have removed the task
                        // after findExistScanner released the lock.
                        task = scannerPool[tar]
                        task?.let { t ->
                            synchronized(t.callbackMap) {
                                // The caller is registered with only the filters this scanner
                                // covers, so the task's matchesFilters narrows its results to that
                                // subset.
                                t.callbackMap[callback] = existFilters
                            }
                        }
                    }
                    Log2.verbose(TAG, "startSearch, onFindResult, found task=$task")
                    task?.let { t ->
                        Log2.verbose(TAG, "startSearch, onFindResult, found task, then add callback")
                        // A pooled task that is not SEARCHING is restarted with its own full
                        // filter list, not the caller's.
                        if (t.status != ScanState.SEARCHING) {
                            t.status = ScanState.SEARCHING
                            result = result and tar.startScan(t.filters, t)
                        }
                    }
                }
                // The second clause covers an empty request: when nothing was found for an empty
                // filter list, a new scanner is started with an empty list.
                if (notFoundFilterList.isNotEmpty() || (foundScanners.isEmpty() && targetFilters.isEmpty())) {
                    result = result and startNewSearch(notFoundFilterList, callback)
                }
                Log2.verbose(TAG, "startSearch end, onFindResult, ${getDebugInfo()}")
            }
        })
        return result
    }

    private fun getDebugInfo(): String {
        val buffer = StringBuilder()
        synchronized(callbackMap) {
            synchronized(scannerPool) {
                buffer.append("\n[poolsize=${scannerPool.size}, callbackMapSize=${callbackMap.size}]\n")
                for ((key, value) in scannerPool) {
                    buffer.append("[scanner=$key, task=$value]\n")
                }
                for ((key, value) in callbackMap) {
                    buffer.append("[callback=$key, filter=$value]\n")
                }
            }
        }
        buffer.append("\n")
        return buffer.toString()
    }

    fun stopSearch(callback: ScanCallbackCompat) {
        Log2.verbose(TAG, "stopSearch, callback=$callback, ${getDebugInfo()}")

        synchronized(callbackMap) {
            if (callbackMap.remove(callback) != null) {
                val stopList = mutableListOf<ScannerCompat>()
                synchronized(scannerPool) {
                    for ((key, task) in scannerPool) {
                        synchronized(task.callbackMap) {
                            task.callbackMap.remove(callback)
                            if (task.callbackMap.size == 0) {
                                Log2.verbose(
                                    TAG, "stopSearch, task.callbackMap.size==0, " +
                                            "task=$task, scanner=$key"
                                )
                                task.status = ScanState.IDLE
                                // The task stops receiving scan results before it leaves the pool.
                                key.removeCallback(task)
                                stopList.add(key)
                            }
                        }
                    }
                    // Removal waits until after the loop because removing from a HashMap while
                    // iterating it throws ConcurrentModificationException.
                    for (stopScanner in stopList) {
                        scannerPool.remove(stopScanner)
                    }
                }
            }
        }

        Log2.verbose(TAG, "stopSearch end, callback=$callback, ${getDebugInfo()}")
    }

    internal fun startNewSearch(filters: List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        val scanner = ScannerCompat()
        val task = ScannerTask(
            filters = filters,
            callbackMap = ConcurrentHashMap<ScanCallbackCompat, List<FilterCompat>>().apply {
                put(callback, filters)
            },
            status = ScanState.IDLE,
            pool = this@BleScannerPool
        )
        // The task goes into the pool before scanning starts, so a concurrent startSearch can
        // already share it. If startScan fails, the task is set idle and the callback is stopped.
        synchronized(scannerPool) {
            scannerPool[scanner] = task
        }
        task.status = ScanState.SEARCHING
        Log2.verbose(TAG, "startSearch, onFindResult, startSearch for notFound, task=$task")
        val started = scanner.startScan(filters, task)
        if (!started) {
            task.status = ScanState.IDLE
            // stopSearch removes the callback from every task, including shared tasks it joined
            // earlier in the same startSearch, and drops this task unless another caller has
            // joined it.
            stopSearch(callback)
        }
        return started
    }

    private fun findExistScanner(
        filters: List<FilterCompat>,
        callback: FindExistScannerCallback
    ) {
        // Starts with every requested filter unmatched; filters are moved out as covering scanners
        // are found.
        val notFoundList = mutableListOf<FilterCompat>().apply { addAll(filters) }
        val foundScannerList = hashMapOf<ScannerCompat, List<FilterCompat>>()
        synchronized(scannerPool) {
            if (filters.isFullSearch()) {
                var target: ScannerCompat? = null
                // If several tasks qualify, the last one in iteration order is chosen.
                for ((key, task) in scannerPool) {
                    if (task.filters.isFullSearch()) {
                        target = key
                    }
                }
                if (target != null) {
                    // The whole request goes to one scanner, so no new scanner is needed.
                    foundScannerList[target] = filters
                    notFoundList.clear()
                }
            } else {
                for ((key, task) in scannerPool) {
                    // One notFound list is shared by all tasks, so a filter claimed by an earlier
                    // task is not offered to later ones.
                    val containedFilters = removeContainFrom(
                        notFoundList,
                        task.filters
                    )
                    if (containedFilters.isNotEmpty()) {
                        foundScannerList[key] = containedFilters
                    }
                }
            }
        }
        callback.onFindResult(foundScannerList, notFoundList)
    }

    private fun removeContainFrom(
        from: MutableList<FilterCompat>,
        origin: List<FilterCompat>
    ): List<FilterCompat> {
        val result: MutableList<FilterCompat> = ArrayList()
        // Each origin filter claims at most one filter, searching from the end: with origin [A]
        // and from [x, y] both contained by A, only y is moved and x stays in from.
        for (originFilter in origin) {
            for (i in from.indices.reversed()) {
                if (originFilter.contain(from[i])) {
                    result.add(from[i])
                    from.removeAt(i)
                    break
                }
            }
        }
        return result
    }

    interface FindExistScannerCallback {
        fun onFindResult(
            foundScanners: HashMap<ScannerCompat, List<FilterCompat>>,
            notFoundFilterList: List<FilterCompat>
        )
    }

    /**
     * The scan callback given to one scanner; it passes each result on to the pool callers
     * registered on this task.
     */
    data class ScannerTask(
        val filters: List<FilterCompat>,
        val callbackMap: ConcurrentHashMap<ScanCallbackCompat, List<FilterCompat>>,
        var status: ScanState = ScanState.IDLE,
        val pool: BleScannerPool
    ) : ScanCallbackCompat() {

        // Uses the inherited hash instead of the data-class field hash.
        override fun hashCode(): Int {
            return super.hashCode()
        }

        override fun onScanResult(errorCode: Int, result: ScanResultCompat) {
            super.onScanResult(errorCode, result)
            for ((callback, filters) in callbackMap) {
                if (matchesFilters(result, filters)) {
                    callback.onScanResult(errorCode, result)
                }
            }
        }

        private fun matchesFilters(result: ScanResultCompat, filters: List<FilterCompat>): Boolean {
            // When this check passes, the caller gets every result unfiltered.
            if (filters.isFullSearchExceptUUID()) {
                return true
            }
            for (f in filters) {
                val mac = f.mac
                val name = f.name
                // A filter with both mac and name set needs both to match. A filter with only a
                // mac matches any device with that address, whatever its name. A filter with
                // neither set never matches here.
                val matched = when {
                    !mac.isNullOrEmpty() && !name.isNullOrEmpty() -> {
                        result.device.address == mac && result.device.name == name
                    }

                    !mac.isNullOrEmpty() -> {
                        result.device.address == mac
                    }

                    !name.isNullOrEmpty() -> {
                        result.device.name == name
                    }

                    else -> {
                        false
                    }
                }
                if (matched) {
                    return true
                }
            }
            return false
        }

        override fun onScanFailed(errorCode: Int) {
            Log2.verbose(TAG, "onScanFailed, errorCode=${errorCode}, this=$this")
            status = ScanState.IDLE
            // stopSearch removes only the current callback from this map, and a ConcurrentHashMap
            // iterator tolerates that removal, so each caller is notified once; the last removal
            // stops and drops the task.
            for ((callback, _) in callbackMap) {
                callback.onScanFailed(errorCode)
                pool.stopSearch(callback)
            }
        }
    }

    companion object {
        const val TAG = "BleScannerPool"

        const val DEFAULT_POOL_SIZE = 3
    }
}
