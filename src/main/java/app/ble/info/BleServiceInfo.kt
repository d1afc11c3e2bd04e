/*
 * One service UUID with characteristic lists, current and pending, both starting empty.
 */
package app.ble.info

import java.util.UUID

data class BleServiceInfo (
        var serviceUuid: UUID
) {

    var characteristics: List<CharacteristicInfo> = ArrayList()

    var pendingCharacteristics: List<CharacteristicInfo> = ArrayList()
}
