/*
 * Holds the starting value that each new FreqTable uses for freqLimit.
 */
package ble.frequency

object Defaults {

    const val DEFAULT_FREQ = 1000

}
