package app.ble.search

/**
 * Told by BleSearchManager how a search goes. onMatch returning true stops the search.
 */
interface BleSearchCallback<T> {
    fun onStart() {}
    fun onStop() {}
    fun onMatch(result: T, scanRecord: ByteArray): Boolean
    fun onFail(reason: Int) {}
    fun onRetry(retryCount: Int) {}
    fun onFinish() {}
    fun onMaxRetryReached() {}
    fun onStatusChanged(status: Int) {}
    fun onLocationDisabled() {}
}
