/*
 * Abstract scan controller driven by the scanner. It holds one state listener, replaced on each
 * set.
 */
package app.ble.search

abstract class BleScanPolicy {

    protected var callback: ScanStateListener? = null

    fun setCallbackChecked(callback: ScanStateListener) {
        this.callback = callback
    }

    abstract fun isSearching(): Boolean

    abstract fun startSearch()

    abstract fun stopSearch()
}
