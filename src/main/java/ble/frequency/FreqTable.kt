/*
 * Stores one frequency per productId plus an overall limit, and compares tables by value.
 */
package ble.frequency

class FreqTable {

    var freqMap = HashMap<String, Int>()
    var freqLimit = Defaults.DEFAULT_FREQ

    /**
     * Two tables are equal when their limits match and every key maps to the same value in both.
     * Because the sizes must also be equal, checking one map's keys covers both.
     */
    override fun equals(other: Any?): Boolean {
        if ((other is FreqTable).not()) return false
        other as FreqTable
        if (other.freqMap.size != this.freqMap.size) return false
        if (other.freqLimit != this.freqLimit) return false
        for ((k, v) in freqMap) {
            val otherValue = other.freqMap[k]
            if (otherValue == null) {
                return false
            }
            if (otherValue != v) {
                return false
            }
        }
        return true
    }

    /**
     * Overwrites any earlier value for productId and returns the same table for chaining. For
     * example, addFreq("a", 5).addFreq("a", 7) leaves {"a"=7}.
     */
    fun addFreq(productId: String, freq: Int): FreqTable {
        freqMap[productId] = freq
        return this
    }

}
