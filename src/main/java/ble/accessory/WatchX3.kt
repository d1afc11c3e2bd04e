/*
 * Implements DeviceCapabilities directly as the most fully featured model. It is the parent of
 * WatchK2 and WatchF3, and through them of FitmoreF2 and WatchF4. It turns on most feature flags,
 * sets isEncrypted false, packet size 300 and protocol version 1, and leaves scanWindow and
 * unlisted capabilities at the interface defaults.
 */
package ble.accessory

import com.elmetra.tvsport.R

/**
 * Watch X3.
 */
open class WatchX3 : DeviceCapabilities {
    override val modelCode: String get() = "COD_WATCH_X3"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_x3
    override val shortNameRes: Int get() = R.string.accessory_elmetra_watch_x3_short

    /**
     * WatchK2 trims this list and WatchF3 appends 10 to it.
     */
    override val supportedTypes: List<Int> get() = listOf(1, 5, 3, 2)
    override val auxTypes: List<Int> get() = listOf(4, 6)
    override val protocolVersion: Int get() = 1

    override val supportsHeartRate: Boolean get() = true
    override val supportsSteps: Boolean get() = true
    override val supportsNotification: Boolean get() = true
    override val supportsCalls: Boolean get() = true
    override val supportsBloodPressure: Boolean get() = true
    override val supportsAlarm: Boolean get() = true
    override val supportsWeather: Boolean get() = true
    override val supportsHrv: Boolean get() = true
    override val supportsSpo2: Boolean get() = true
    override val isEncrypted: Boolean get() = false
    override val supportsSedentary: Boolean get() = true
    /**
     * Holds at 300 for X3 and every shown subclass, since none overrides it.
     */
    override val packetSize: Int get() = 300
    override val supportsOta: Boolean get() = true
    override val supportsLocation: Boolean get() = true
    override val supportsMusic: Boolean get() = true
    override val supportsTemperature: Boolean get() = true
    override val supportsCompass: Boolean get() = true
    override val supportsPressure: Boolean get() = true
    override val supportsBatteryQuery: Boolean get() = true
    override val supportsRemoteCamera: Boolean get() = true
    override val supportsDialSetting: Boolean get() = true
    override val supportsBleBond: Boolean get() = true
    override val supportsWatchFace: Boolean get() = true
}
