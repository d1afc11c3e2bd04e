/*
 * Forwards start and stop requests to the scanner singleton, so init must have run first or these
 * calls throw.
 */
package app.ble.search

class ScanFacade internal constructor(
) {

    fun startScan(callback: ScanCallbackCompat): Boolean {
        return AdvanceBleScanner.getInstance().startScan(callback)
    }

    fun stopScan(callback: ScanCallbackCompat) {
        AdvanceBleScanner.getInstance().stopScan(callback)
    }

}
