/*
 * Declares the read-only profile values that implementations supply, without logic or state.
 */
package accessory.sync

/**
 * Minimal device descriptor.
 */
interface DeviceInfo {
    val age: Int
    val stepLength: Int
    val weight: Float
    val phoneNumber: String
    val gender: Int
    val name: String
}
