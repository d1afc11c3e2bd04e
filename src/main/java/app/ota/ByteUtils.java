/*
 * Static helpers for the byte arrays of device packets: prefix, containment and equality tests,
 * sub-array copies, unsigned sums, XOR and CRC32 checksums over index ranges, hex text and a list
 * membership test. The methods keep no shared state, and appendCrc is built on xorRange.
 */
package app.ota;

import java.util.List;
import java.util.zip.CRC32;

/**
 * 各种小工具
 */
public class ByteUtils
{
    public static final String DEFAULT_TAG = "a";

    /**
     * 判断str1是否包含str2
     */
    public static boolean containsSequence(byte[] str1, byte[] str2)
    {
        // A null source contains only a null pattern, and a null or empty pattern counts as
        // contained in any non-null source.
        if (str1 == null)
            return str2 == null;
        if (str2 == null || str2.length == 0)
            return true;
        if (str1 == str2)
            return true;

        // Both arrays are decoded to Strings with the platform default charset and matched with
        // String.contains, so the match is on decoded characters rather than raw bytes; for ASCII
        // data, {'a','b','c'} contains {'b','c'}.
        String text = new String(str1);
        String patt = new String(str2);
        return text.contains(patt);
    }

    /**
     * 截取byte数组 如：  0    13    43    21   起始下标：1   长度3
     * 结果 ：13  43  21
     *
     * @param src         数组
     * @param beginIndex  起始下标
     * @param length      长度
     * @return byte[]
     */
    public static byte[] copyRange(byte[] src, int beginIndex, int length)
    {
        // beginIndex + length must stay within src, or System.arraycopy throws
        // IndexOutOfBoundsException; a length of 0 gives an empty array.
        byte[] result = new byte[length];
        System.arraycopy(src, beginIndex, result, 0, result.length);
        return result;
    }

    /**
     * check if `arr` starts with another array `subArr`
     *
     * @param arr
     * @param subArr
     */
    public static boolean startsWith(byte[] arr, byte[] subArr)
    {
        // A null array starts only with a null prefix, and a null prefix matches any non-null
        // array.
        if (arr == null)
        {
            return subArr == null;
        }

        if (subArr == null)
        {
            return true;
        }

        if (arr.length < subArr.length)
        {
            return false;
        }

        // Only the first subArr.length bytes are compared, so {1,2,3} starts with {1,2}, and an
        // empty prefix always matches.
        for (int i = 0; i < subArr.length; i++)
        {
            if (arr[i] != subArr[i])
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 起始下标到结束下标的数组数据相加
     *
     * @param data     原数组
     * @param startPos 起始位置
     * @param endPos   结束位置
     * @return 相加结果
     */
    public static int sumUnsigned(byte[] data, int startPos, int endPos)
    {
        // endPos is inclusive and is clamped to the last index, while startPos is used as given.
        int end = endPos > (data.length - 1) ? (data.length - 1) : endPos;
        int result = 0x00;
        for (int i = startPos; i <= end; i++)
        {
            // Each byte is masked to 0..255 before adding, so {0xFF,0x01} over 0..1 sums to 256
            // rather than 0.
            result += data[i] & 0xFF;
        }

        return result;
    }


    /**
     * 起始下标到结束下标的数组数据crc32计算
     *
     * @param data     原数组
     * @param startPos 起始位置
     * @param length   计算长度
     * @return 计算结果
     */
    public static long crc32(byte[] data, int startPos, int length)
    {
        // A fresh CRC32 per call covers exactly length bytes from startPos, and the checksum sits
        // in the low 32 bits of the returned long.
        CRC32 crc32 = new CRC32();
        crc32.update(data, startPos, length);
        return crc32.getValue();
    }

    /**
     * Null equals only null; otherwise the arrays must have the same length and the same byte at
     * every index.
     */
    public static boolean equalsArray(byte[] a, byte[] a2)
    {
        if (a == null)
        {
            return a2 == null;
        }

        if (a2 == null)
        {
            return false;
        }

        if (a == a2)
        {
            return true;
        }

        if (a.length != a2.length)
        {
            return false;
        }

        for (int i = 0; i < a.length; i++)
        {
            if (a[i] != a2[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取从start到end的异或结果
     *
     * @param data     原数组
     * @param startPos 起始位置
     * @param endPos   结束位置
     * @return 异或结果
     */
    public static byte xorRange(byte[] data, int startPos, int endPos)
    {
        if (null == data)
        {
            return (byte) 0;
        }
        int result = 0x00;
        int length = data.length;
        // Arrays of one or two bytes skip the range and return their first byte.
        if (data.length <= 2)
        {
            return data[0];
        }

        // Out-of-range bounds are clamped, and a start past the end collapses to the end; for a
        // 5-byte array, the range (3, 1) becomes (1, 1) and returns data[1].
        if (startPos < 0)
        {
            startPos = 0;
        }

        if (endPos > length - 1)
        {
            endPos = length - 1;
        }

        if (startPos > endPos)
        {
            startPos = endPos;
        }

        // Both ends are inclusive: {0x01,0x02,0x04} over 0..2 gives 0x07.
        for (int i = startPos; i <= endPos; i++)
        {
            result ^= data[i];
        }
        return (byte) result;
    }


    /**
     * 获取前缀的异或结果
     *
     * @param data
     *         原数组
     * @param end
     *         结束位置（不含）
     * @return 异或结果
     */
    public static byte xorPrefix(byte[] data, int end)
    {
        // end is exclusive and not clamped; an end of 0 returns 0.
        byte result = 0x00;
        for (int i = 0; i < end; i++)
        {
            result ^= data[i];
        }
        return result;
    }

    /**
     * Each byte becomes two lowercase hex digits followed by a comma, including after the last
     * byte: {0x0A,(byte)0xFF} gives "0a,ff,".
     */
    public static String toHexString(byte[] data)
    {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < data.length; i++)
        {
            stringBuffer.append(String.format("%02x", data[i]));//%x↑意思是以十六进制形式输出 %02↑意思是，不足两位将用0补齐，如果大于两位将保持原样
            stringBuffer.append(",");
        }
        return stringBuffer.toString();
    }

    /**
     * A null or empty list gives false; otherwise each element's equals is called with item.
     */
    public static <T>  boolean containsItem(List<T> list, T item) {
        if (list!=null&&!list.isEmpty()){
            for (T item1:list) {
                if(item1.equals(item))
                    return true;
            }
        }
        return false;
    }

    /**
     * Overwrites the last byte with the XOR of every byte before it: {0x01,0x02,0x00} becomes
     * {0x01,0x02,0x03}. Null arrays and arrays shorter than two bytes are left unchanged.
     */
    public static void appendCrc(byte[] bytes) {
        if (bytes != null && bytes.length > 1) {
            bytes[bytes.length - 1] = xorRange(bytes, 0, bytes.length - 2);
        } else {
            new StringBuilder().append("addCrcToArrayEnd, but dataSize=")
                    .append(bytes == null ? null : Integer.valueOf(bytes.length)).toString();
        }
    }
}
