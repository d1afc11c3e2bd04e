/*
 * Identifies a characteristic by service and characteristic UUID, plus optional descriptor and
 * write type.
 */
package app.ble.info

import java.util.UUID

data class CharacteristicInfo (
        var serviceUuid: UUID,
        var charUuid: UUID,
        var descriptorUuid: UUID?,
        var writeType: Int
){

}
