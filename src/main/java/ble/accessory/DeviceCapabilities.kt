package ble.accessory

/**
 * What a registered device model is: its device code, name resources, how AccessoryUtils sorts it
 * (band, hidden, cached) and the data types it syncs.
 */
interface DeviceCapabilities {
    val deviceCode: String
    val nameRes: Int
    val dbNameRes: Int get() = nameRes
    val isBandDevice: Boolean get() = false
    val isHiddenDevice: Boolean get() = false
    val isCachedDevice: Boolean get() = false
    val supportedTypes: List<Int> get() = emptyList()
}
