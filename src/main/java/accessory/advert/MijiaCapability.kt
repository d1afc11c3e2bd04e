/*
 * Decodes one capability byte into a connectable flag, a mesh mode and a bond mode, each worked
 * out once at construction.
 */
package accessory.advert

import app.device.util.ByteUtils

data class MijiaCapability(private val capability: Byte) {

    var connectable = ByteUtils.isBitSet(capability, 0)

    /**
     * Results 0 to 2 map directly. Any other result, such as 3, falls to RESERVED.
     */
    var meshAbility = when (ByteUtils.getBits(capability, 1, 2)) {
        0-> MeshAbility.NOT_SUPPORT
        1-> MeshAbility.NETWORK_ACCESS
        2-> MeshAbility.NO_NETWORK_ACCESS
        else-> MeshAbility.RESERVED
    }

    /**
     * Results 0 to 2 map directly, and any other result becomes COMBO.
     */
    var bondAbility = when (ByteUtils.getBits(capability, 3, 4)) {
        0 -> BondAbility.NOT_USE_MIOT
        1 -> BondAbility.MIOT_PRE_BIND
        2 -> BondAbility.MIOT_POST_BIND
        else-> BondAbility.COMBO
    }



    override fun toString(): String {
        return "MijiaCapability=[capability=${capability}, connectable=$connectable, meshAbility=$meshAbility, bondAbility=$bondAbility], "
    }


}
