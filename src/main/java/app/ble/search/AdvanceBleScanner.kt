/*
 * Shares one policy-driven BLE search among many scan callbacks. startScan and stopScan only post
 * messages to a main-looper Handler, which then adds or removes the callback in a registry, starts
 * the policy when it reports not searching, and stops it once the registry empties. Results and
 * failures from the internal scanCallback are posted to the same handler and fanned out to every
 * registered callback, so registry changes and deliveries run in posting order on one thread. init
 * must run before getInstance, getBackupInstance or the facade is used.
 */
package app.ble.search

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import app.util.collections.forEachIndexed
import app.util2.Log2

class AdvanceBleScanner private constructor(

        val policy: BleScanPolicy

) {

    companion object {


        private const val TAG = "AdvanceBleScanner"


        private var instance: AdvanceBleScanner? = null


        private var backupInstance: AdvanceBleScanner? = null


        private val facade: ScanFacade = ScanFacade()


        private val reporter: FilterBleScanner = FilterBleScanner

        /**
         * Double-checked locking lets only the first call take effect, and later policies are
         * ignored. Both instances share the policy, but only the main one is set as its state
         * listener.
         */
        fun init(policy: BleScanPolicy) {
            if (instance == null) {
                synchronized(AdvanceBleScanner::class.java) {
                    if (instance == null) {
                        AdvanceBleScanner(policy).apply {
                            policy.setCallbackChecked(policyCallback)
                            instance = this
                        }
                        AdvanceBleScanner(policy).apply {
                            backupInstance = this
                        }
                    }
                }
            }
        }

        /**
         * Throws until init has run.
         */
        fun getInstance() = instance ?: throw RuntimeException("$TAG need call init first!")


        fun getFacade() = facade


        fun getReporter() = reporter

        fun getBackupInstance() = backupInstance ?: throw RuntimeException("$TAG need call init first!")


        private const val EV_START_SCAN = 0x11111101

        private const val EV_STOP_SCAN = 0x11111102

        private const val EV_SCAN_RESULT = 0x11111103

        private const val EV_SCAN_FAILED = 0x11111104

    }

    private val runner = ScannerCompat()

    private val policyCallback = object : ScanStateListener {
        override fun onScanStopped() {
            Log2.verbose(TAG, "onRealStopSearch")
            runner.removeCallback(scanCallback)
        }

        override fun onScanStarted() {
            Log2.verbose(TAG, "onRealStartSearch")
            runner.hasCallback(scanCallback)
        }
    }

    /**
     * Registry keyed by hashCode, so registering the same callback twice keeps one entry and one
     * stopScan removes it.
     */
    private val callbacks = SparseArray<ScanCallbackCompat>()


    private val scanCallback = object : ScanCallbackCompat() {


        override fun onScanResult(callbackType: Int, result: ScanResultCompat) {
            // Delivery goes through the handler so it is ordered with registry changes on the main
            // thread.
            handler.sendMessage(Message.obtain(handler, EV_SCAN_RESULT, callbackType, 0, result))
        }


        override fun onScanFailed(errorCode: Int) {
            handler.sendMessage(Message.obtain(handler, EV_SCAN_FAILED, errorCode, 0))
        }


        // Batch results are dropped, and only single results reach callbacks.
        override fun onBatchScanResults(results: List<ScanResultCompat>) {
        }

    }

    // All events are handled on the main thread, so the callback registry needs no locking.
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what != EV_SCAN_RESULT) {
            Log2.verbose(TAG, "handleMsg, ev=" + eventName(msg.what))
        }
        when (msg.what) {
            EV_START_SCAN -> startScanInner(msg.obj as ScanCallbackCompat)
            EV_STOP_SCAN -> stopScanInner(msg.obj as ScanCallbackCompat)
            EV_SCAN_RESULT -> onScanResult(msg.arg1, msg.obj as ScanResultCompat)
            EV_SCAN_FAILED -> onScanFailed(msg.arg1)
            else -> Unit
        }

        // Returning true marks every message, including unknown ones, as handled.
        true
    })

    private fun startScanInner(callback: ScanCallbackCompat) {
        Log2.verbose(TAG, "startScanInner, callback=$callback")
        callbacks.put(callback.hashCode(), callback)
        // The policy's own state decides, so a second callback joins an ongoing search without
        // restarting it.
        if (!policy.isSearching()) {
            Log2.verbose(TAG, "startScanInner, policy.onStartSearch()")
            policy.startSearch()
        }
    }

    private fun stopScanInner(callback: ScanCallbackCompat) {
        Log2.verbose(TAG, "stopScanInner, callback=$callback")
        callbacks.remove(callback.hashCode())
        // With two callbacks registered, stopping one leaves size 1 and the search runs on.
        // Stopping the other reaches 0 and stops it. An empty registry also stops the search when
        // the callback was never added.
        if (callbacks.size() == 0) {
            Log2.verbose(TAG, "stopScanInner, policy.onStopSearch()")
            policy.stopSearch()
        }
    }

    internal fun stopScan(callback: ScanCallbackCompat) {
        Log2.verbose(TAG, "stopScan, callback=$callback")
        handler.sendMessage(Message.obtain(handler, EV_STOP_SCAN, callback))
    }

    private fun eventName(ev: Int): String {
        return when (ev) {
            EV_START_SCAN -> "EV_START_SCAN"
            EV_STOP_SCAN -> "EV_STOP_SCAN"
            EV_SCAN_RESULT -> "EV_SCAN_RESULT"
            EV_SCAN_FAILED -> "EV_SCAN_FAILED"
            else -> "Unknown:$ev"
        }
    }


    private fun onScanFailed(errorCode: Int) {
        // Every callback hears the failure and is then dropped, so each must call startScan again
        // to get further results.
        callbacks.forEachIndexed { _: Int, callback: ScanCallbackCompat ->
            callback.onScanFailed(errorCode)
        }
        callbacks.clear()
        if (!policy.isSearching()) {
            Log2.verbose(TAG, "startScanInner, policy.onStartSearch()")
            policy.startSearch()
        }
    }


    /**
     * Returns true at once, because registration happens later when the handler processes the
     * message.
     */
    internal fun startScan(callback: ScanCallbackCompat): Boolean {
        Log2.verbose(TAG, "startScan, callback=$callback")
        handler.sendMessage(Message.obtain(handler, EV_START_SCAN, callback))
        return true
    }

    private fun onScanResult(callbackType: Int, result: ScanResultCompat) {
        callbacks.forEachIndexed { _: Int, callback: ScanCallbackCompat ->
            callback.onScanResult(callbackType, result)
        }
    }


}
