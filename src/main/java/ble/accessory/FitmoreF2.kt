/*
 * Keeps every WatchK2 capability and changes only the identity values and the protocol version.
 */
package ble.accessory

import com.elmetra.tvsport.R

/**
 * Fitmore F2.
 */
class FitmoreF2 : WatchK2() {
    override val modelCode: String get() = "FITMORE_F2"
    override val nameRes: Int get() = R.string.accessory_elmetra_watch_f2
    override val shortNameRes: Int get() = R.string.accessory_elmetra_watch_f2_short
    /**
     * Replaces WatchK2's protocol version of 2.
     */
    override val protocolVersion: Int get() = -1
}
