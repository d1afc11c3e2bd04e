package accessory.sync

/**
 * Minimal device descriptor.
 */
interface DeviceInfo {
    val vendorId: Int
    val productId: Int
    /**
     * The only non-integer member; fractional values fit here.
     */
    val scale: Float
    val address: String
    val mtu: Int
    val name: String
}
