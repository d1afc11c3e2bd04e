/*
 * Converts between integers and fixed-width byte sequences in either byte order, and offers small
 * helpers for hex text, one-byte BCD values, single bit flags and additive checksums. The
 * integer-to-bytes methods encode through a ByteBuffer and trim the result to the requested width.
 * The bytes-to-integer methods rebuild the value by shifting each byte into place and return 0
 * when the requested range is out of bounds. hexStringToBytes collects decoded bytes in a
 * ByteQueue, and checksum delegates to sumBytes; all methods are static and share no state.
 */
package app.device.util;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils2 {

    public static final String TAG = "j";

    /**
     * int to byte[] (length 1~4 ,请注意下顺序)
     *
     * @param byteSize [1, 4]
     */
    public static byte[] intToBytes(int res, int byteSize, @NonNull ByteOrder byteOrder) {
        // Widths outside 1..4 yield null rather than an array, so callers must check the result.
        if (byteSize > 4 || byteSize <= 0) {
            return null;
        }
        byte[] byteRet;
        // One byte is just the low eight bits and byte order does not matter; e.g. 0x1234 gives
        // {0x34}.
        if (byteSize == 1) {
            byteRet = new byte[]{(byte) (res & 0Xff)};
            return byteRet;
        }
        ByteBuffer bb = ByteBuffer.allocate(4).order(byteOrder);
        bb.putInt(res);
        byte[] byteRetTmp = bb.array();
        if (byteSize == 4) {
            return byteRetTmp;
        }
        // The low-order bytes sit at the end of a big-endian buffer and at the start of a
        // little-endian one; e.g. 0x00123456 with width 3 big-endian copies indices 1..3, giving
        // {0x12, 0x34, 0x56}, while little-endian copies indices 0..2, giving {0x56, 0x34, 0x12}.
        int startIndex = byteOrder == ByteOrder.BIG_ENDIAN ? 4 - byteSize : 0;
        byteRet = new byte[byteSize];
        System.arraycopy(byteRetTmp, startIndex, byteRet, 0, byteSize);
        return byteRet;
    }

    /**
     * byte[] to long (length < 8 )
     *
     * @param offset 可负
     */
    public static long bytesToLong(byte[] bytes, int offset, int length, @NonNull ByteOrder byteOrder) {
        // A null array, a non-positive length or a range running past the end returns 0, which
        // looks the same as a real zero value.
        if (bytes == null || length <= 0 || offset > (bytes.length - 1) || (offset + length) > bytes.length) {
            // 索引：0 - (bytes.length -1)
            return 0;
        }
        offset = Math.max(0, offset);
        length = Math.min(bytes.length, length);

        long res = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            // The byte at offset gets the largest shift; e.g. {0x01, 0x02} gives 0x0102 = 258.
            // Masking with 0xff first keeps a negative byte from spreading sign bits.
            for (int i = offset; i < offset + length; i++) {
                long item = bytes[i] & 0xff;
                item = item << ((offset + length - i - 1) * 8);
                res += item;
            }
        } else {
            // Here the byte at offset is least significant; {0x01, 0x02} gives 0x0201 = 513.
            for (int i = offset; i < offset + length; i++) {
                long item = bytes[i] & 0xff;
                item = item << ((i - offset) * 8);
                res += item;
            }
        }
        return res;
    }

    /**
     * bytes To Size(length < 4) （请注意下，会认为传进来的是有符号的INT类型）
     *
     * @param offset 可负
     */
    public static int bytesToInt(byte[] bytes, int offset, int length, @NonNull ByteOrder byteOrder) {
        if (bytes == null || length <= 0 || offset > (bytes.length - 1) || (offset + length) > bytes.length) {
            // 索引：0 - (bytes.length -1)
            return 0;
        }
        offset = Math.max(0, offset);
        length = Math.min(bytes.length, length);

        int res = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = offset; i < offset + length; i++) {
                // Only the most significant byte, the first one in big-endian, keeps its sign, so
                // the result is sign-extended from the given width; e.g. {0xFF, 0xFE} gives -2,
                // not 65534.
                int item = i == offset? bytes[i] : bytes[i] & 0xff;
                item = item << ((offset + length - i - 1) * 8);
                // OR combines the pieces because the sign-extended top byte already fills the
                // upper bits, and the lower bytes are masked so they never overlap it.
                res |= item;
            }
        } else {
            for (int i = offset; i < offset + length; i++) {
                // In little-endian the last byte is the most significant and is the one left
                // unmasked; {0xFE, 0xFF} gives -2.
                int item = i == offset + length - 1 ? bytes[i] : bytes[i] & 0xff;
                item = item << ((i - offset) * 8);
                res |= item;
            }
        }
        return res;
    }

    /**
     * bytes To int (length < 4)
     *
     * @param offset 可负
     */
    public static int bytesToUnsignedInt(byte[] bytes, int offset, int length, @NonNull ByteOrder byteOrder) {
        if (bytes == null || length <= 0 || offset > (bytes.length - 1) || (offset + length) > bytes.length) {
            // 索引：0 - (bytes.length -1)
            return 0;
        }
        offset = Math.max(0, offset);
        length = Math.min(bytes.length, length);

        int res = 0;
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = offset; i < offset + length; i++) {
                // Every byte is masked, so results of up to three bytes are never negative; {0xFF,
                // 0xFE} big-endian gives 65534.
                int item = bytes[i] & 0xff;
                item = item << ((offset + length - i - 1) * 8);
                res += item;
            }
        } else {
            for (int i = offset; i < offset + length; i++) {
                int item = bytes[i] & 0xff;
                item = item << ((i - offset) * 8);
                res += item;
            }
        }
        return res;
    }

    /**
     * byte 转 Hex
     */
    public static String byteToHex(byte b) {
        //16进制字符
        return Integer.toHexString(b & 0xff);
    }

    /**
     * long to byte[] (length 1~8)
     *
     * @param byteSize [1, 8]
     */
    public static byte[] longToBytes(long res, int byteSize, @NonNull ByteOrder byteOrder) {
        // Widths outside 1..8 yield null.
        if (byteSize > 8 || byteSize <= 0) {
            return null;
        }
        byte[] byteRet;
        if (byteSize == 1) {
            byteRet = new byte[]{(byte) (res & 0Xff)};
            return byteRet;
        }
        ByteBuffer bb = ByteBuffer.allocate(8).order(byteOrder);
        bb.putLong(res);
        byte[] byteRetTmp = bb.array();
        if (byteSize == 8) {
            return byteRetTmp;
        }
        // Same trimming as intToBytes over an 8-byte buffer; e.g. width 5 big-endian copies
        // indices 3..7, the five low-order bytes.
        int startIndex = byteOrder == ByteOrder.BIG_ENDIAN ? 8 - byteSize : 0;
        byteRet = new byte[byteSize];
        System.arraycopy(byteRetTmp, startIndex, byteRet, 0, byteSize);
        return byteRet;
    }

    /**
     * string 转换为 byte[]
     */
    public static byte[] stringToBytes(String src){
        // Input that TextUtils2.isEmpty accepts yields an empty array, not null.
        if (TextUtils2.isEmpty(src)){
            return new byte[0];
        }
        byte[] serialNumberBytes = new byte[src.length()];
        for (int i = 0 ; i < src.length(); i ++){
            // Each char is narrowed to its low eight bits, one byte per char, so 'A' gives 0x41
            // and any char above 0xFF loses its high bits.
            serialNumberBytes[i] = (byte) src.charAt(i);
        }
        return serialNumberBytes;
    }

    /**
     * BCD to int， 将一个byte的BCD转化成INT
     */
    public static int bcdByteToInt(byte bcdByte) {
        int valueRet = 0;
        // The byte's hex digits are read as a decimal number, which decodes one packed BCD byte;
        // e.g. 0x25 gives the text "25" and thus 25.
        String BCDStr = byteToHex(bcdByte);
        //NumberFormatException
        try {
            // A nibble above 9 puts a letter in the text, such as 0x3A giving "3a", and parseInt
            // then throws.
            valueRet = Integer.parseInt(BCDStr);
        } catch (NumberFormatException nfe) {
            String errorMsg = "byteBcd2int, contain invalid char, bcd=" + bcdByte;
            BCDStr.replaceAll("[^\\D]", "0");
            try {
                valueRet = Integer.parseInt(BCDStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When parsing fails, valueRet keeps its initial 0.
        return valueRet;
    }

    /**
     * int to bcdByte（BCD编码）
     * 输入一个整型数值
     * 输出一个BCD编码的数值
     *
     * @param value 整型数值
     * @return 一个字节的BCD编码数
     */
    public static byte intToBcdByte(int value) {
        int valueRet;
        try {
            // Reading the decimal digits as hex packs them as BCD; e.g. 25 becomes 0x25 = 37.
            // Inputs of 100 or more keep only the low byte after the cast, e.g. 123 becomes 0x123
            // and then 0x23.
            valueRet = Integer.parseInt(value + "", 16);
        } catch (Exception e) {
            e.printStackTrace();
            valueRet = 0;
        }
        return (byte) valueRet;
    }

    /**
     * 为 byte 变量设置位
     */
    public static byte withBitFlag(byte targetByte, int byteBit, int bitFlag) {
        boolean success = false;
        // Any non-zero flag sets the bit; only 0 clears it.
        if (bitFlag != 0) {
            // bit = 1
            success = true;
        }

        return withBit(targetByte, byteBit, success);
    }

    /**
     * byteBit：0 为最低位 ... 7 为最高位
     *
     * @param success 是否将某一位 转化为位1 or 位0
     */
    public static byte withBit(byte targetByte, int byteBit, boolean success) {
        // Bit positions outside 0..7 leave the byte unchanged.
        if (byteBit < 0 || byteBit > 7) {
            return targetByte;
        }

        // E.g. setting bit 3 of 0x01 gives 0x09; clearing bit 0 of 0x09 gives 0x08.
        if (success) {
            // bit = 1 -> 或操作
            targetByte |= (0x01 << byteBit);
        } else {
            // bit = 0 -> 与操作
            targetByte &= ~(0x01 << byteBit);
        }
        return targetByte;
    }

    /**
     * 获取某一位
     */
    public static boolean getBit(byte targetByte, int byteBit) {
        if (byteBit < 0 || byteBit > 7) {
            return false;
        }
        // The byte is widened to int before masking, so bit 7 of a negative byte gives 0x80, which
        // is still greater than 0.
        return (targetByte & (0x01 << byteBit)) > 0;
    }

    /**
     * byte(0-255) 求和
     */
    public static int sumBytes(byte[] bytes, int start, int end) {
        int bytesSum = 0;
        int index = bytes.length - 1;
        // end is clamped to the last index while start is used as given; the range is inclusive
        // and each byte counts as 0..255, e.g. {0xFF, 0x01} sums to 256.
        end = end > index ? index : end;
        for (int i = start; i <= end; i++) {
            bytesSum += bytes[i] & 0xff;
        }
        return bytesSum;
    }

    /**
     * 累计求和
     */
    public static int checksum(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        // The full int sum is returned; it is not reduced to a single byte.
        return sumBytes(bytes, 0, bytes.length - 1);
    }

    /**
     * hex字符串转byte数组
     */
    @Nullable
    public static byte[] hexStringToBytes(String inHex) {
        if (TextUtils2.isEmpty(inHex)) {
            return null;
        }
        // Only a lowercase 0x prefix is stripped, and this happens before spaces and newlines are
        // removed.
        if (inHex.startsWith("0x")) {
            inHex = inHex.substring(2);
        }
        String dest = inHex.replace(" ", "");
        dest = dest.replace("\n", "");
        // 必须是纯16进制字符串
        boolean hex = dest.matches("[0-9a-fA-F]+");
        if (!hex)
            return null;
        // An odd digit count cannot form whole bytes, so it also yields null; e.g. "0xAB 0C"
        // becomes "AB0C" and decodes to {0xAB, 0x0C}.
        if (dest.length() % 2 != 0) {
            return null;
        }

        int byteLen = dest.length() / 2;
        ByteQueue byteQueue = new ByteQueue(byteLen);

        for (int i = 0; i < byteLen; i++) {
            byte[] chs = new byte[1];
            String sub = dest.substring(i * 2, i * 2 + 2);
            // Each pair parses to 0..255 and is narrowed to a byte, so "FF" gives -1.
            int decode = Integer.parseInt(sub, 16);
            chs[0] = (byte) decode;
            byteQueue.write(chs);
        }

        return byteQueue.readAll();
    }

}
