/*
 * Variant of Watch for the NB model. It adds type 10 and enables notification, firmware update and
 * dial setting, yet reports isWatch false.
 */
package ble.accessory

import com.elmetra.tvsport.R

/**
 * Watch NB.
 */
open class WatchNb : Watch() {
    override val modelCode: String get() = "COD_WATCH_NB"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_nb
    override val supportedTypes: List<Int> get() = listOf(1, 5, 10)
    override val supportsNotification: Boolean get() = true
    override val supportsFirmwareUpdate: Boolean get() = true
    override val supportsDialSetting: Boolean get() = true
    override val isWatch: Boolean get() = false
}
