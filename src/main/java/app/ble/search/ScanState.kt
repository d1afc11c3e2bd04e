/*
 * Internal set of four scan lifecycle states for this package.
 */
package app.ble.search

internal enum class ScanState {

    IDLE,

    SEARCHING,

    WAITING_STOP,

    RE_STARTING,
}
