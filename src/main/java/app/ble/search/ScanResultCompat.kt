/*
 * Holds one scan hit. Its generated equality compares data arrays by reference.
 */
package app.ble.search

import android.bluetooth.BluetoothDevice

data class ScanResultCompat(
        val device: BluetoothDevice,
        val data: ByteArray,
        val rssi: Int
)
