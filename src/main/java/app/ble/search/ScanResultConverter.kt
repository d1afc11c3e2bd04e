/*
 * Converts platform ScanResult objects into ScanResultCompat for the scanner wrappers.
 */
package app.ble.search

import android.annotation.TargetApi
import android.bluetooth.le.ScanResult

object ScanResultConverter {
    @TargetApi(value = 21)
    fun toCompat(result: ScanResult?): ScanResultCompat? = result?.let{
        // The bare return exits toCompat, so a result without a scan record yields null.
        val scanRecord = it.scanRecord ?: return null
        ScanResultCompat(it.device, scanRecord.bytes, it.rssi)
    }
    fun toCompatList(list: MutableList<ScanResult>?): List<ScanResultCompat>?{
        return null
    }

}
