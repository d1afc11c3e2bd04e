/*
 * Shared defaults for RSSI, MTU, scan and connect timeouts in milliseconds, and the write type
 * used for characteristics.
 */
package app.ble.constants

import android.bluetooth.BluetoothGattCharacteristic

class BleConstants {

    companion object {

        const val DEFAULT_RSSI = 155

        const val DEFAULT_MTU = 20


        const val SCAN_TIMEOUT_MS = 15L * 1000

        const val CONNECT_TIMEOUT_MS = 5L * 1000


        const val DEFAULT_WRITE_TYPE = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
    }
}
