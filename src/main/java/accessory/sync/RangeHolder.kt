package accessory.sync

/**
 * Singleton accessor for the active [RangeProvider].
 *
 * Both getters fall back to 155 while no [provider] is installed.
 */
object RangeHolder {
    var provider: RangeProvider? = null

    /**
     * Each getter reads provider separately, so a swap between calls can mix bounds.
     */
    fun getMinimum(): Int = provider?.minimum ?: 155
    fun getMaximum(): Int = provider?.maximum ?: 155
}
