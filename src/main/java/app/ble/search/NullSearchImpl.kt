/*
 * A scanner that never scans: startAllSearch reports code 0 and returns false, and startSearch
 * just returns false.
 */
package app.ble.search

import app.ble.search.FilterBleScanner.FilterCompat

class NullSearchImpl: BleScanner {
    override fun stopSearch(callback: ScanCallbackCompat) {
    }

    override fun startAllSearch(callback: ScanCallbackCompat): Boolean {
        callback.onScanFailed(0)
        return false
    }

    override fun startSearch(filters:List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        return false
    }
}
