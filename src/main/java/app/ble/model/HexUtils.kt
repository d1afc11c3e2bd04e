/*
 * Turns a string of exactly 32 hex digits, after dashes are removed, into 16 bytes. Null or any
 * other length gives an empty array.
 */
package app.ble.model

object HexUtils {
    @Deprecated("方式变了")
    @JvmStatic
    fun hexStringToBytes(hexString: String?): ByteArray {
        if (hexString == null || hexString.replace("-", "").length != 32) {
            return ByteArray(0)
        }
        val bytes = ByteArray(16)
        val cleaned = hexString.replace("-", "")
        for (i in 0..15) {
            val hex = cleaned.substring(i * 2, i * 2 + 2)
            // toByte keeps the low 8 bits, so "ff" becomes -1.
            bytes[i] = hex.toInt(16).toByte()
        }
        return bytes
    }
}
