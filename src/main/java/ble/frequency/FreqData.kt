/*
 * Pairs a FreqType with an IntArray of frequencies. As a plain class, its equality is by
 * reference.
 */
package ble.frequency

class FreqData(
        val dataFreqType: FreqType,
        val freqs: IntArray
)
