package ble.accessory

import com.elmetra.tvsport.R

/**
 * Wristband ANT — same shape as `Wristband` with its own model code and name.
 */
open class WristbandAnt : Wristband() {
    /**
     * Only the code and name differ. Every capability and scanWindow comes from Wristband.
     */
    override val modelCode: String get() = "COD_BAND_ANT"
    override val nameRes: Int get() = R.string.accessory_elmetra_wristband_ant
}
