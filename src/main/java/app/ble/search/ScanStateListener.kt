/*
 * Declares notifications for when a scan has started or stopped.
 */
package app.ble.search

interface ScanStateListener {
    fun onScanStarted()
    fun onScanStopped()
}
