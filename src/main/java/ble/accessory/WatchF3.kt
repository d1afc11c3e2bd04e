/*
 * Builds on WatchX3 for the F3 model and is the parent of WatchF4. It appends type 10 to X3's type
 * list, turns many features off and firmware update on, and replaces X3's protocol version and the
 * scan window.
 */
package ble.accessory

import app.sport.data.BleMessages.GoalSetting
import com.elmetra.tvsport.R

open class WatchF3 : WatchX3() {
    override val modelCode: String get() = "COD_WATCH_F3"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_f3
    override val shortNameRes: Int get() = R.string.accessory_elmetra_watch_f3_short
    /**
     * Keeps WatchX3's order and appends 10. WatchF4 extends this list further.
     */
    override val supportedTypes: List<Int> get() = listOf(1, 5, 3, 2, 10)
    override val supportsAlarmSetting: Boolean get() = false
    override val supportsNotification: Boolean get() = false
    override val supportsFirmwareUpdate: Boolean get() = true
    override val supportsPowerSaving: Boolean get() = false
    override val supportsCompass: Boolean get() = false
    override val supportsPressure: Boolean get() = false
    /**
     * Replaces WatchX3's value of 1.
     */
    override val protocolVersion: Int get() = -1
    override val supportsCalendar: Boolean get() = false
    override val supportsNfc: Boolean get() = false
    override val supportsTimeSync: Boolean get() = false
    override val supportsWatchFace: Boolean get() = false
    override val scanWindow: GoalSetting
        get() = GoalSetting(true, 6, 18)
}
