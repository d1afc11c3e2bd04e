/*
 * Base descriptor for WatchNb and Wristband. It sets the identity, the type lists, the sleep and
 * watch flags, the scan window and the protocol version. Every other capability keeps the
 * DeviceCapabilities default.
 */
package ble.accessory

import app.sport.data.BleMessages.GoalSetting
import com.elmetra.tvsport.R

/**
 * Watch — base for the watch and wristband models.
 */
open class Watch : DeviceCapabilities {
    override val modelCode: String get() = "COD_WATCH"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch

    override val supportedTypes: List<Int> get() = listOf(1, 5)
    override val auxTypes: List<Int> get() = listOf(4, 6)

    override val supportsSleep: Boolean get() = true
    override val isWatch: Boolean get() = true

    override val scanWindow: GoalSetting
        get() = GoalSetting(false, 18, 13)

    override val protocolVersion: Int get() = 0
}
