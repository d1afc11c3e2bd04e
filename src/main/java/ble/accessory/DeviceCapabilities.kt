package ble.accessory

/**
 * What a registered device model is: its device code, name resources and how AccessoryUtils
 * sorts it (band, hidden, cached).
 */
interface DeviceCapabilities {
    val deviceCode: String
    val nameRes: Int
    val dbNameRes: Int get() = nameRes
    val isBandDevice: Boolean get() = false
    val isHiddenDevice: Boolean get() = false
    val isCachedDevice: Boolean get() = false
}
