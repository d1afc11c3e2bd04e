/*
 * Defines the callback type the scanners report to, together with error codes that mix platform
 * ScanCallback constants with local numbers. Every handler is an empty open method, so subclasses
 * override only the ones they need.
 */
package app.ble.search

import android.bluetooth.le.ScanCallback

open class ScanCallbackCompat {
    companion object {
        val ERROR_UNKNOWN = 0
        var ERROR_ALREADY_STARTED = 1
        var ERROR_REGISTRATION_FAILED = 2
        var ERROR_FEATURE_UNSUPPORTED = 3
        var ERROR_INTERNAL = 4
        var ERROR_OUT_OF_RESOURCES = 5
        var ERROR_SCAN_FAILED = 6
        var ERROR_SCAN_TIMEOUT = 7
        var ERROR_BLUETOOTH_OFF = 8
        var ERROR_LOCATION_OFF = 9

        /**
         * Overwrites the starting values. Only the already-started, registration-failed and
         * out-of-resources codes take platform constants; the others keep the same numbers.
         */
        init {
            ERROR_ALREADY_STARTED = ScanCallback.SCAN_FAILED_ALREADY_STARTED
            ERROR_REGISTRATION_FAILED = ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED
            ERROR_FEATURE_UNSUPPORTED = 3
            ERROR_INTERNAL = 4
            ERROR_OUT_OF_RESOURCES = ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES
            ERROR_SCAN_FAILED = 6
            ERROR_SCAN_TIMEOUT = 7
            ERROR_BLUETOOTH_OFF = 8
            ERROR_LOCATION_OFF = 9

        }
        /**
         * Each getter reads its var on every call, so any later assignment to the public var shows
         * through.
         */
        val errorUnknown: Int
            get() = ERROR_UNKNOWN
        val errorAlreadyStarted:Int
            get() = ERROR_ALREADY_STARTED
        val errorRegistrationFailed:Int
            get() = ERROR_REGISTRATION_FAILED
        val errorScanFailed:Int
            get() = ERROR_SCAN_FAILED

        val errorInternal:Int
            get() = ERROR_INTERNAL
        val errorBluetoothOff:Int
            get() = ERROR_BLUETOOTH_OFF
        val errorFeatureUnsupported:Int
            get() = ERROR_FEATURE_UNSUPPORTED
        val errorOutOfResources:Int
            get() = ERROR_OUT_OF_RESOURCES
        val errorScanTimeout:Int
            get() = ERROR_SCAN_TIMEOUT
        val errorLocationOff:Int
            get() = ERROR_LOCATION_OFF
    }


    /**
     * LolipopSearchImpl's wrapper passes platform error codes here unchanged, alongside the codes
     * above.
     */
    open fun onScanFailed(errorCode: Int) {

    }

    open fun onScanResult(callbackType: Int, result: ScanResultCompat) {

    }

    open fun onBatchScanResults(results: List<ScanResultCompat>) {

    }
}
