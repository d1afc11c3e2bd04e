package accessory.sync

/**
 * Supplies a minimum and a maximum value.
 */
interface RangeProvider {
    /**
     * Nothing here requires minimum to be at most maximum.
     */
    val minimum: Int
    val maximum: Int
}
