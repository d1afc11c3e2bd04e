/*
 * Extends WatchF3 for the F4 model. It widens both type lists, enables large screen and wrist
 * lift, and sets maxSessions to 10. Everything else, including F3's scan window, is inherited.
 */
package ble.accessory

import com.elmetra.tvsport.R

open class WatchF4 : WatchF3() {
    override val modelCode: String get() = "COD_WATCH_F4"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_f4
    override val shortNameRes: Int get() = R.string.accessory_elmetra_watch_f4_short
    override val supportedTypes: List<Int> get() = listOf(1, 5, 3, 2, 7, 8, 10)
    override val supportsLargeScreen: Boolean get() = true
    override val auxTypes: List<Int> get() = listOf(4, 6, 10)
    override val supportsWristLift: Boolean get() = true
    override val supportsWatchFace: Boolean get() = false
    override val maxSessions: Int get() = 10
}
