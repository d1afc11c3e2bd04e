/*
 * Converts raw byte arrays to names, integers and colon-separated hex MAC text and back, and
 * extracts bits from single bytes. Each function checks for null and the expected length first. On
 * bad input it returns an empty value (0, "", false or an empty array) instead of doing the work.
 * The numeric and hex steps are delegated to ByteUtils2.
 */
package app.device.util

import java.nio.ByteOrder

object ByteUtils {

    /**
     * Only a 36-byte array can yield text, and all-0xFF or all-zero contents count as blank.
     * Otherwise the bytes are decoded as UTF-8, with any padding bytes kept in the result.
     */
    @JvmStatic
    fun decodeName(bytes: ByteArray?): String {
        if (bytes != null) {
            if (bytes.size != 36) {
                return ""
            }
            if (bytes.all { it == (-1).toByte() }) {
                return ""
            }
            if (bytes.all { it == 0.toByte() }) {
                return ""
            }
            return String(bytes)
        }
        return ""
    }

    @JvmStatic
    fun bytesToIntBigEndian(bytes: ByteArray?): Int {
        // Int.SIZE_BYTES / Byte.SIZE_BYTES is 4, so arrays of up to four bytes are read. A null or
        // longer array gives 0.
        if (bytes != null && bytes.size <= Int.SIZE_BYTES / Byte.SIZE_BYTES) {
            return ByteUtils2.bytesToUnsignedInt(bytes, 0, bytes.size, ByteOrder.BIG_ENDIAN)
        }
        return 0
    }

    @JvmStatic
    fun bytesToIntLittleEndian(bytes: ByteArray?): Int {
        if (bytes != null && bytes.size <= Int.SIZE_BYTES / Byte.SIZE_BYTES) {
            return ByteUtils2.bytesToUnsignedInt(bytes, 0, bytes.size, ByteOrder.LITTLE_ENDIAN)
        }
        return 0
    }

    @JvmStatic
    fun bytesToUnsignedIntBigEndian(bytes: ByteArray?): Int {
        if (bytes != null && bytes.size <= Int.SIZE_BYTES / Byte.SIZE_BYTES) {
            return ByteUtils2.bytesToUnsignedInt(bytes, 0, bytes.size, ByteOrder.BIG_ENDIAN)
        }
        return 0
    }

    /**
     * Expects 12 bytes and inserts a colon after every odd index except the last. The hex of bytes
     * 0–1, 2–3 and so on therefore forms six colon-separated groups. Any other size gives "".
     */
    @JvmStatic
    fun formatMacPairs(bytes: ByteArray?): String {
        if (bytes != null && bytes.size == 12) {
            val builder = StringBuilder()
            bytes.forEachIndexed { index, it ->
                val macStr = ByteUtils2.byteToHex(it)
                builder.append("${macStr}")
                if (index % 2 == 1 && index != bytes.size - 1) {
                    builder.append(":")
                }
            }
            return builder.toString().uppercase()
        }
        return ""
    }

    /**
     * Six bytes become six two-character hex groups joined by colons, and a one-character result
     * is padded with a leading 0. If byteToHex yields null or anything longer, the return inside
     * forEachIndexed exits the whole function with "".
     */
    @JvmStatic
    fun formatMacBytes(value: ByteArray?): String {
        return if (value == null || value.size != 6) {
            ""
        } else {
            val stringBuilder = StringBuilder()
            value.forEachIndexed { index, it ->
                val str = ByteUtils2.byteToHex(it)
                if (str?.length == 1) {
                    stringBuilder.append("0${str}")
                } else if (str?.length == 2) {
                    stringBuilder.append(str)
                } else {
                    return ""
                }

                if (index != value.size - 1) {
                    stringBuilder.append(":")
                }
            }
            val result = stringBuilder.toString().uppercase()
            result
        }
    }

    /**
     * Masking with 0xff removes sign extension, so the byte -1 becomes 255. A null byte gives 0.
     */
    @JvmStatic
    fun toUnsignedInt(x: Byte?): Int {
        return if (x != null) x.toInt() and 0xff else 0
    }

    @JvmStatic
    fun isBitSet(x: Byte?, bit: Int): Boolean {
        if (x == null) {
            return false
        }
        return ByteUtils2.getBit(x, bit)
    }

    /**
     * Returns bits start..end of the unsigned byte, shifted down to bit 0. start must be 0–7 and
     * not above end. For 0xB4 (1011 0100) with start 2 and end 4, the mask is 0b11100, 0xB4 and
     * mask gives 0b10100, and shifting right by 2 gives 5.
     */
    @JvmStatic
    fun getBits(x: Byte?, start: Int, end: Int = 7): Int {
        if (x == null || start !in 0..7 || start > end) {
            return 0
        }
        // The full-byte range needs no mask.
        if(start == 0 && end == 7) {
            return toUnsignedInt(x)
        }
        val bits = (start..end).fold(0) { mask, it -> mask or (1 shl it) }
        return (toUnsignedInt(x) and bits) ushr start
    }

    /**
     * Strips colons and expects exactly 12 hex digits, producing one byte per digit with values
     * 0–15, the same length formatMacPairs accepts. A non-hex character makes toInt(16) throw
     * NumberFormatException.
     */
    @JvmStatic
    fun macToBytes(text: String?): ByteArray {
        if (text == null) {
            return byteArrayOf()
        }
        val newText = text.replace(":", "").lowercase()
        if (newText.length != 12) {
            return byteArrayOf()
        }
        return newText.toCharArray().map { it.toString().toInt(16).toByte() }.toByteArray()
    }

}
