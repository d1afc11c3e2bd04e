/*
 * Watch subclass that serves as the base for WristbandAnt and WristbandB2. It replaces the type
 * lists, moving 5 into auxTypes. It enables heart rate, dial setting and bonding, and replaces the
 * scan window, while isWatch stays true from Watch.
 */
package ble.accessory

import app.sport.data.BleMessages.GoalSetting
import com.elmetra.tvsport.R

/**
 * Wristband — base class for the wristband models.
 */
open class Wristband : Watch() {
    override val modelCode: String get() = "COD_BAND"
    override val nameRes: Int get() = R.string.accessory_elmetra_wristband

    override val supportedTypes: List<Int> get() = listOf(1, 3, 2)
    override val auxTypes: List<Int> get() = listOf(5, 6)

    override val supportsHeartRate: Boolean get() = true
    override val supportsDialSetting: Boolean get() = true
    override val supportsBleBond: Boolean get() = true
    override val scanWindow: GoalSetting
        get() = GoalSetting(true, 0, 24)
}
