/*
 * Wristband variant for B2 that adds steps and weather support and reports isWatch false instead
 * of its inherited true.
 */
package ble.accessory

import com.elmetra.tvsport.R

/**
 * Wristband B2.
 */
class WristbandB2 : Wristband() {
    override val modelCode: String get() = "COD_BAND_B2"
    override val nameRes: Int get() = R.string.accessory_elmetra_wristband_b2
    override val supportsSteps: Boolean get() = true
    override val supportsWeather: Boolean get() = true
    override val isWatch: Boolean get() = false
}
