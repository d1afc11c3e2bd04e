/*
 * Converts between Java integers and byte arrays of a chosen width and byte order, and adds
 * helpers for single bits, BCD bytes, unsigned byte sums and hex-string parsing. Every method is
 * static and keeps no state. The encoders keep only the low-order bytes of a value, while the two
 * decoders differ in whether the top byte carries the sign. Several methods answer invalid lengths
 * or ranges with null or 0 instead of an exception, so callers must check the result.
 */
package app.util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device.util.TextUtils2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    public final static String TAG = ByteUtils.class.getSimpleName();

    /**
     * 将int转成byte
     * 整数范围[-2147483648,2147483647]
     * @param value 值
     * @param length 长度(最大4个字节)
     * @param byteOrder 排序
     */
    public static byte[] intToBytes(int value, int length, @NonNull ByteOrder byteOrder) {
        // Widths outside 1..4 give null, so the caller must check before using the array.
        if (length > 4 || length <= 0) {
            return null;
        } else if (length == 1) {
            return new byte[] {(byte)value};
        }
        // The value is first laid out as four bytes in the requested order, and the wanted bytes
        // are then taken from the low-order end of that layout.
        ByteBuffer buffer = ByteBuffer.allocate(4).order(byteOrder);
        buffer.putInt(value);
        byte[] ret = buffer.array();
        if (length == 4) {
            return ret;
        }
        byte[] byteArray = new byte[length];
        // Low-order bytes sit at the end in big-endian and at the start in little-endian: for
        // 0x12345678 and length 2, big-endian [12 34 56 78] copies from index 2 to give [56 78],
        // and little-endian [78 56 34 12] keeps the first two, [78 56].
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            System.arraycopy(ret, 4 - length, byteArray, 0, length);
        } else {
            System.arraycopy(ret, 0, byteArray, 0, length);
        }
        return byteArray;
    }

    /**
     * 字节数组转int.
     * @param bytes byte数组
     * @param offset 起始偏移
     * @param length 长度
     * @param byteOrder 排序
     */
    public static int bytesToInt(byte[] bytes, int offset, int length, @NonNull ByteOrder byteOrder) {
        //1字节 -128 ~ 127
        //3字节 -8388608 ~ 8388607
        //4字节 -2147483648 ~ 2147483647
        int ret = 0x0;
        // Bad arguments give 0, which cannot be told apart from a decoded zero; after this check
        // end is simply offset + length.
        if (bytes == null || length <= 0 || offset > bytes.length - 1 || offset + length > bytes.length) {
            return ret;
        }
        int start = Math.max(0, offset);
        int end = start + Math.min(bytes.length, length);
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            // Only the most significant byte is used signed, so its sign bits fill the unused high
            // part of the int: big-endian [FF FE] gives 0xFFFFFF00 | 0xFE = -2, while [01 00]
            // gives 256.
            for (int i = start; i < end; ++i) {
                // 最高位字节保留符号
                ret |= (i == start ? bytes[i] : ((bytes[i] & 0XFF))) << ((end - i - 1) * 8);
            }
        } else {
            // In little-endian the last byte is the most significant, so it alone keeps its sign;
            // [FE FF] also gives -2.
            for (int i = start; i < end; ++i) {
                ret |= (i == end - 1 ? bytes[i] : (bytes[i] & 0xFF)) << ((i - start) * 8);
            }
        }
        return ret;
    }

    /**
     * 将long转成byte
     * @param value 值
     * @param length 字符长度(最大8个字节)
     */
    public static byte[] longToBytes(long value, int length, @NonNull ByteOrder byteOrder) {
        // Same scheme as intToBytes over eight bytes: widths outside 1..8 give null and the
        // low-order length bytes are kept.
        if (length > 8 || length <= 0) {
            return null;
        } else if (length == 1) {
            return new byte[] {(byte)value};
        }
        ByteBuffer buffer = ByteBuffer.allocate(8).order(byteOrder);
        buffer.putLong(value);
        byte[] ret = buffer.array();
        if (length == 8) {
            return ret;
        }
        byte[] byteArray = new byte[length];
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            System.arraycopy(ret, 8 - length, byteArray, 0, length);
        } else {
            System.arraycopy(ret, 0, byteArray, 0, length);
        }
        return byteArray;
    }

    /**
     * byte转16进制
     * @param byteData byte型数据
     */
    public static String byteToHex(byte byteData) {
        // No leading zero is added, so 0x0A gives "a" and 0xFF gives "ff".
        return Integer.toHexString(byteData & 0xFF);
    }

    /**
     * 将字符串转换为字节数组
     * @param string 字符串
     */
    public static byte[] stringToBytes(String string) {
        if (TextUtils2.isEmpty(string)) {
            return new byte[]{};
        }
        byte[] bytes = new byte[string.length()];
        for (int i = 0; i < string.length(); ++i) {
            // Each char keeps only its low 8 bits, one byte per char, so chars above 0xFF lose
            // their high bits.
            bytes[i] = (byte)string.charAt(i);
        }
        return bytes;
    }

    /**
     * 截取字节数组中[begin, end)的部分
     * @param bytes 字节数据
     * @param begin 起始位置
     * @param end 结束位置(不包含)
     */
    @Nullable
    public static byte[] subBytes(byte[] bytes, int begin, int end) {
        // Any range not fully inside the array, or an empty range, gives null rather than an empty
        // array.
        if (bytes == null || bytes.length == 0 || begin < 0 || end > bytes.length || end <= begin) {
            return null;
        }
        byte[] ret = new byte[end - begin];
        System.arraycopy(bytes, begin, ret, 0, end - begin);
        return ret;
    }

    /**
     * 字节数组转int, 自定义的方法, 无符号的方法.
     * @param bytes 字节数组
     * @param offset 起始偏移
     * @param length 长度
     * @param byteOrder 存储顺序
     */
    public static int bytesToIntUnsigned(byte[] bytes, int offset, int length, @NonNull ByteOrder byteOrder) {
        //java提供的是默认有符号的
        int ret = 0x0;
        if (bytes == null || length <= 0 || offset > bytes.length - 1 || offset + length > bytes.length) {
            return ret;
        }
        int start = Math.max(0, offset);
        length = Math.min(bytes.length, length);
        // Every byte is masked to 0..255 before shifting, so big-endian [FF FE] gives 0xFFFE =
        // 65534; adding equals OR here because the shifted bytes never overlap.
        if (byteOrder == ByteOrder.BIG_ENDIAN) {
            for (int i = start; i < start + length; ++i) {
                ret += (bytes[i] & 0xFF) << ((start+length-i-1)*8);
            }
        } else {
            for (int i = start; i < start + length; ++i) {
                ret += (bytes[i] & 0xFF) << ((i - start)*8);
            }
        }
        return ret;
    }

    /**
     * bcd转int
     * @param bcd bcd
     */
    public static int bcdToInt(byte bcd) {
        int ret = 0;
        // The two hex digits of the byte are read as a decimal number: 0x25 gives "25" and so 25,
        // and 0x07 gives "7" and so 7.
        String tmp = Integer.toHexString(bcd & 0xFF);
        try {
            ret = Integer.parseInt(tmp);
        } catch (NumberFormatException e) {
            Log2.debug(TAG, "byteBcd2int, contain invalid char, bcd="+bcd);
            tmp.replaceAll("[^\\D]", "0");
            try {
                ret = Integer.parseInt(tmp);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取字节的某一位
     * @param data 字节数据
     * @param index 偏移量
     */
    public static boolean getBit(byte data, int index) {
        // Bit 0 is the lowest, so for 0x05 bits 0 and 2 are set; indexes outside 0..7 give false.
        return index >= 0 && index <= 7 && ((data & (byte) (0x01 << index)) != 0);
    }

    /**
     * 设置字节bit位
     * @param data 字节数据
     * @param index 偏移量
     * @param flag 标志id
     */
    public static byte setBit(byte data, int index, boolean flag) {
        // An index outside 0..7 returns data unchanged; for 0x05, index 1 set gives 0x07 and index
        // 0 cleared gives 0x04.
        return index< 0 || index > 7 ? data : (byte) (flag ? (data | (byte)(0x01 << index)) : (data & ~((byte) (0x01 << index))));
    }

    /**
     * 设置字节的位
     * @param data 字节数据
     * @param index 偏移量
     * @param flag 标志, 0:false, 1:true
     */
    public static byte setBitFlag(byte data, int index, int flag) {
        return setBit(data, index, flag != 0);
    }

    /**
     * 校验和计算
     */
    public static int sumBytes(byte[] bytes, int begin, int end) {
        int sum = 0;
        // end is inclusive and clamped to the last index, begin is not checked, and the total is
        // not cut to a byte: [FF 01] sums to 256.
        if (end > bytes.length - 1) {
            end = bytes.length - 1;
        }
        for (int i = begin; i <= end; ++i) {
            sum += bytes[i] & 0xFF;
        }
        return sum;
    }

    /**
     * 整个数组的校验和
     */
    public static int checksum(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        // An empty array passes end -1, so the loop does not run and the result is 0.
        return sumBytes(bytes, 0, bytes.length-1);
    }

    /**
     * 16进制字符串转byte数组
     * @param str 字符串
     */
    @Nullable
    public static byte[] hexStringToBytes(String str) {
        //不要0x的前缀0x  去掉空格和换行
        if(TextUtils2.isEmpty(str)) {
            return null;
        }
        // Only a lower-case "0x" prefix is removed; after spaces and newlines are dropped, "0x0A
        // 1f" becomes "0A1f" and yields [0A 1F].
        str = str.startsWith("0x") ? str.substring(2) : str;
        str = str.replace(" ","").replace("\n","");
        if (!str.matches("[0-9a-fA-F]+") || str.length()%2 != 0) {
            //检查字符是否合理（不包含0-9a-fA-F），长度是否为偶数
            return null;
        }
        int count = str.length()/2;
        // The buffer holds exactly count bytes, so every write fits and readAll returns them in
        // input order.
        RingBuffer ringBuffer = new RingBuffer(count);
        for (int i = 0; i < count; ++i) {
            ringBuffer.write((byte)Integer.parseInt(str.substring(i*2, i*2 + 2), 16));
        }
        return ringBuffer.readAll();
    }
}
