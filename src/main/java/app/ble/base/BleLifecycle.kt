/*
 * Declares start, delayed start, stop and reset calls for BLE components.
 */
package app.ble.base

interface BleLifecycle {
    fun start()
    fun startAfter(delayMillis: Int)
    fun stop()
    fun reset()
}
