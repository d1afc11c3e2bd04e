/*
 * Wraps a BleScanner delegate created by SearchDelegateFactory for each instance and forwards scan
 * start and callback removal to it.
 */
package app.ble.search

import app.ble.search.FilterBleScanner.FilterCompat

internal class ScannerCompat {
    private val scanner: BleScanner = SearchDelegateFactory.createDelegate()

    fun hasCallback(callback: ScanCallbackCompat): Boolean {
        return scanner.startAllSearch(callback)
    }

    fun removeCallback(callback: ScanCallbackCompat) {
        scanner.stopSearch(callback)
    }

    fun startScan(filters: List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        return scanner.startSearch(filters, callback)
    }
}
