/*
 * Derives from WatchX3 for the K2 model and is the parent of FitmoreF2. It keeps only types 1 and
 * 5, turns several X3 features off, enables SMS and firmware update, and sets protocol version 2.
 */
package ble.accessory

import com.elmetra.tvsport.R

/**
 * Watch K2.
 */
open class WatchK2 : WatchX3() {
    override val modelCode: String get() = "COD_WATCH_K2"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_k2
    override val shortNameRes: Int get() = R.string.accessory_elmetra_watch_k2_short
    /**
     * Drops types 3 and 2 from WatchX3's list. auxTypes stays X3's 4 and 6.
     */
    override val supportedTypes: List<Int> get() = listOf(1, 5)

    override val supportsHeartRate: Boolean get() = false
    override val supportsNotification: Boolean get() = false
    override val supportsCalendar: Boolean get() = false
    override val supportsSms: Boolean get() = true
    override val supportsMusic: Boolean get() = false
    override val supportsAlarmSetting: Boolean get() = false
    override val supportsCompass: Boolean get() = false
    override val supportsBatteryQuery: Boolean get() = false
    override val supportsFirmwareUpdate: Boolean get() = true

    /**
     * Overrides the true inherited from WatchX3.
     */
    override val supportsBleBond: Boolean get() = false
    override val supportsWatchFace: Boolean get() = true
    override val protocolVersion: Int get() = 2
}
