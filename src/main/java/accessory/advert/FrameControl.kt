/*
 * Splits a 16-bit frame-control value into a low and a high byte, then reads single flag bits and
 * a four-bit version from them. All of these are worked out once, when the object is built.
 */
package accessory.advert

import app.device.util.ByteUtils2

data class FrameControl(private var origin: Int) {

    /**
     * Shifting right by 8 and then toByte keeps bits 8 to 15. For example, 0x1230 gives 0x12.
     */
    private val highByte = (origin ushr 8).toByte()

    /**
     * toByte keeps only bits 0 to 7, so 0x1230 gives 0x30.
     */
    private val lowByte = origin.toByte()

    /**
     * These flags are set once at construction. Changing one later does not update origin or the
     * two bytes.
     */
    var timeProtocol = ByteUtils2.getBit(lowByte, 0)

    var encrypted= ByteUtils2.getBit(lowByte, 3)

    var macInclude = ByteUtils2.getBit(lowByte, 4)

    var capabilityInclude = ByteUtils2.getBit(lowByte, 5)

    var objectInclude = ByteUtils2.getBit(lowByte, 6)

    var bindingCfm = ByteUtils2.getBit(highByte, 1)

    var secureAuthAvailable = ByteUtils2.getBit(highByte, 2)

    var secureLoginAvailable = ByteUtils2.getBit(highByte, 3)

    // version is stored in the upper four bits of the high byte
    var version = (highByte.toInt() and 240) ushr 4

    override fun toString(): String {
        return "FrameControl=[origin=$origin, timeProtocol=$timeProtocol, isEncrypted=$encrypted, macInclude=$macInclude, capabilityInclude=$capabilityInclude, objectInclude=$objectInclude, bindingCfm=$bindingCfm, secureAuthAvailable=$secureAuthAvailable, secureLoginAvailable=$secureLoginAvailable, version=$version], "
    }


}
