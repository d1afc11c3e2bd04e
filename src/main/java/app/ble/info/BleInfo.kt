/*
 * Holds a service description plus an RSSI starting at the shared default.
 */
package app.ble.info

import app.ble.constants.BleConstants

data class BleInfo (
        var serviceInfo: BleServiceInfo
) {

    var rssi = BleConstants.DEFAULT_RSSI

}
