/*
 * Turns a growing cumulative counter into per-sample increase amounts. Each update compares the
 * new total with the last total that increased, folds the difference into the current sample or
 * starts a new one, and passes the total, sample index, current amount and previous amount to the
 * callback.
 */
package ble.throughput

import app.sport.data.BleMessages.ScanResult2

internal class ThroughputMeter(private val callback: (ScanResult2) -> Unit) {
    private var lastTotal = 0
    private var previousRate = 0
    private var currentRate = 0
    private var windowStartMs = 0L
    private var sampleIndex = -1
    private val intervalMs = 5000

    // Increases are summed into the current rate until more than intervalMs has passed since the last increase;
    // then a new sample starts and the finished one becomes the previous rate.
    fun update(total: Int) {
        // A drop in the total, for example from 500 to 100, resets all state, so the delta becomes
        // 100 and counting starts over.
        if (this.lastTotal > total) {
            reset()
        }
        val currentTimeMillis = System.currentTimeMillis()
        val delta = total - lastTotal
        // windowStartMs starts at 0, so the first call always opens sample 0.
        if (currentTimeMillis - windowStartMs > intervalMs.toLong()) {
            sampleIndex++
            if (delta > 0) {
                previousRate = currentRate
                currentRate = delta
            } else {
                // A sample with no increase keeps the last nonzero amount as the previous rate.
                val rate = currentRate
                if (rate > 0) {
                    previousRate = rate
                }
                currentRate = 0
            }
        } else {
            currentRate += delta
        }
        // The window start moves only on an increase, so the gap is measured from the last growth,
        // not from the last call.
        if (delta > 0) {
            lastTotal = total
            windowStartMs = currentTimeMillis
        }
        val result = ScanResult2()
        result.first = lastTotal
        result.second = sampleIndex
        result.third = currentRate
        result.fourth = previousRate
        callback(result)
    }

    private fun reset() {
        lastTotal = 0
        previousRate = 0
        currentRate = 0
        windowStartMs = 0L
        sampleIndex = -1
    }
}
