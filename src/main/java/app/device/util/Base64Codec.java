/*
 * Converts bytes to standard Base64 text, using '+' and '/' with '=' padding, and converts such
 * text back to bytes. Encoding walks the input three bytes at a time, and encodeBlock writes four
 * alphabet characters for each step, padding the last group. Decoding first checks the length and
 * sizes the output from the trailing '=' count. It then feeds groups of four characters to
 * decodeBlock. The static initializer builds DECODE_TABLE from ALPHABET before any decode runs,
 * and any character outside the alphabet maps to -1, which makes decodeBlock throw IOException.
 */
package app.device.util;

import java.io.IOException;
import java.nio.charset.Charset;

public class Base64Codec {
    /** BASE64编码表 */
    public static final byte[] ALPHABET =
            new byte[]{
                    (byte) 'A',
                    (byte) 'B',
                    (byte) 'C',
                    (byte) 'D',
                    (byte) 'E',
                    (byte) 'F',
                    (byte) 'G',
                    (byte) 'H',
                    (byte) 'I',
                    (byte) 'J',
                    (byte) 'K',
                    (byte) 'L',
                    (byte) 'M',
                    (byte) 'N',
                    (byte) 'O',
                    (byte) 'P',
                    (byte) 'Q',
                    (byte) 'R',
                    (byte) 'S',
                    (byte) 'T',
                    (byte) 'U',
                    (byte) 'V',
                    (byte) 'W',
                    (byte) 'X',
                    (byte) 'Y',
                    (byte) 'Z',
                    (byte) 'a',
                    (byte) 'b',
                    (byte) 'c',
                    (byte) 'd',
                    (byte) 'e',
                    (byte) 'f',
                    (byte) 'g',
                    (byte) 'h',
                    (byte) 'i',
                    (byte) 'j',
                    (byte) 'k',
                    (byte) 'l',
                    (byte) 'm',
                    (byte) 'n',
                    (byte) 'o',
                    (byte) 'p',
                    (byte) 'q',
                    (byte) 'r',
                    (byte) 's',
                    (byte) 't',
                    (byte) 'u',
                    (byte) 'v',
                    (byte) 'w',
                    (byte) 'x',
                    (byte) 'y',
                    (byte) 'z',
                    (byte) '0',
                    (byte) '1',
                    (byte) '2',
                    (byte) '3',
                    (byte) '4',
                    (byte) '5',
                    (byte) '6',
                    (byte) '7',
                    (byte) '8',
                    (byte) '9',
                    (byte) '+',
                    (byte) '/'
            };

    /** BASE64解码表 */
    public static int[] DECODE_TABLE = new int[128];

    static {
        // Every slot starts at -1, so lookup reports characters outside the alphabet as invalid,
        // including '='. The 128 entries cover all ASCII codes.
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            // Each alphabet byte indexes its own 6-bit value, e.g. 'A' -> 0, 'a' -> 26 and '/' ->
            // 63, which makes this table the inverse of ALPHABET.
            DECODE_TABLE[ALPHABET[i]] = i;
        }
    }


    //----------------------------------------------------------------------------
    // 编码
    //----------------------------------------------------------------------------

    /**
     * 将源字节数组编码为BASE64格式（不支持指定字符设置）
     * @param srcbytes 源字节数组
     * @param offset 起始偏移位置
     * @param length 长度
     * @return 编码后的字符串
     */
    public static String encodeToString(byte[] srcbytes , int offset , int length) {
        // Each started group of three input bytes yields four characters: length 5 gives ((5 + 2)
        // / 3) * 4 = 8, and length 0 gives an empty string.
        int olen = ((length + 2) / 3) * 4 ;
        byte[] outbuffer = new byte[olen];
        for (int i = 0, o = 0; o < olen ; i+=3 , o+=4) {
            // The remaining length (length - i) is passed as slen, so any value of three or more
            // yields a full block. For length 5, the second step gets slen 2 and ends with one
            // '='.
            encodeBlock(srcbytes , offset + i , length - i , outbuffer , o) ;
        }
        // Every output byte comes from ALPHABET or is '=', so the UTF-8 decode maps each byte to
        // exactly one character.
        return new String(outbuffer , Charset.forName("UTF-8")) ;
    }


    /**
     * 将三个字节转化为四个字节
     * @param src 源字节数组
     * @param soff 起始偏移位置
     * @param slen 要处理的源长度，视情况而定处理1至3个字节
     * @param dst 目标字节数组
     * @param doff 目标读写偏移位置
     */
    public static void encodeBlock(byte[] src, int soff, int slen, byte[] dst, int doff) {
        // 1. 处理第一个byte
        byte src0 = src[soff];
        // 取第一个字节的高6位
        int dst0 = (src0 >>> 2) & 0x3F;
        // These are the top six bits of the first byte. Masking with 0x3F drops the sign bits that
        // a negative byte carries into the int before >>> runs.
        dst[doff] = ALPHABET[dst0];

        // 2. 处理后续byte
        if(slen > 2) { // 超出2个后续字节
            // A full group splits 24 bits into four 6-bit indexes. An slen above 3 only means more
            // input follows, and the group is read the same way.
            byte src1 = src[soff + 1];
            byte src2 = src[soff + 2];
            // 第一个字节的低2位加第二个字节的高4位
            int dst1 = ((src0 << 4) & 0x30) + ((src1 >>> 4) & 0xF);
            // 第二个字节的低4位加第三个字节的高2位
            int dst3 = ((src1 << 2) & 0x3C) + ((src2 >>> 6) & 0x3);
            // 第三个字节的低6位
            int dst4 = (src2) & 0x3F;

            dst[doff + 1] = ALPHABET[dst1];
            dst[doff + 2] = ALPHABET[dst3];;
            dst[doff + 3] = ALPHABET[dst4];;
        } else if (slen > 1) { // 超出1个后续字节
            // Two bytes give 16 bits, which fill three characters once two zero bits are appended,
            // plus one '=' pad.
            byte src1 = src[soff + 1];
            // 第一个字节的低2位加第二个字节的高4位
            int dst1 = ((src0 << 4) & 0x30) + ((src1 >>> 4) & 0xF);
            // 第二个字节的低4位，低两位补0
            int dst2 = ((src1 << 2) & 0x3C) + 0;

            dst[doff + 1] = ALPHABET[dst1];
            dst[doff + 2] = ALPHABET[dst2];
            // 末位填'='，表示有一个字节空缺
            dst[doff + 3] = '=';
        } else {
            // 第一个字节的低2位，低四位补0
            int dst1 = ((src0 << 4) & 0x30) + 0;

            // With one byte, its low two bits shifted left by four form the second index, e.g.
            // 0x03 gives 0x30, which is 'w'.
            dst[doff + 1] = ALPHABET[dst1];
            // 末位两个字节都填'='，表示有两个字节空缺
            dst[doff + 2] = '=';
            dst[doff + 3] = '=';
        }
    }

    //----------------------------------------------------------------------------
    // 解码
    //----------------------------------------------------------------------------

    public static byte[] decode(String b64str) throws IOException {
        // An empty string passes the length check in decodeRange and yields an empty array.
        return decodeRange(b64str, 0 , b64str.length()) ;
    }

    public static byte[] decodeRange(String b64str,int offset, int length) throws IOException {
        // Padded Base64 always comes in groups of four, so any other length is rejected before any
        // index is computed.
        if(length % 4 != 0) {
            throw new IOException("Base64 string length is not multiple of 4") ;
        }
        int len = (length/4)*3;
        int endPos = offset + length ;
        // Trailing '=' shrinks the output: a range of 8 ending in "==" gives 6 - 2 = 4 bytes.
        // Moving endPos back by two still leaves the final group's start below it, so the loop
        // still decodes that group.
        if (length > 0 && b64str.charAt(endPos - 1) == '=') {
            len--;
            endPos -= 2 ;
            if (b64str.charAt(endPos) == '=') {
                len--;
            }
        }
        byte[] buffer = new byte[len];
        for (int i = offset, o = 0; i < endPos ; i+=4 , o+=3) {
            // Each step turns four characters into three output bytes at o. decodeBlock writes
            // fewer for a padded final group, which matches the shortened buffer.
            decodeBlock( b64str.charAt(i) ,b64str.charAt( i + 1),b64str.charAt(i+2) , b64str.charAt(i+3) , buffer ,o) ;
        }
        return buffer;
    }

    private static int lookup(char ch) {
        // Guards the table index, so characters with code 128 or higher yield -1 instead of going
        // out of bounds.
        return ch < DECODE_TABLE.length ? DECODE_TABLE[ch] : -1;
    }

    public static void decodeBlock(char b64ch0,char b64ch1,char b64ch2, char b64ch3, byte[] buffer , int off) throws IOException {
        int b64val0  , b64val1 , b64val2 , b64val3 ;
        // Characters outside the 128-entry table look up as -1.
        b64val0 = lookup(b64ch0);
        b64val1 = lookup(b64ch1);
        // 末尾'='的个数
        int pad;
        // Padding is inferred from the last two characters. A '=' in the third slot with a non-'='
        // fourth is not treated as padding: it looks up as -1 and is rejected.
        if (b64ch3 != '=') {
            pad = 0;
            b64val2 = lookup(b64ch2);
            b64val3 = lookup(b64ch3);
        } else if (b64ch2 != '=') {
            pad = 1;
            b64val2 = lookup(b64ch2);
            b64val3 = 0;
        } else {
            pad = 2;
            b64val2 = 0 ;
            b64val3 = 0;
        }

        if (b64val0 < 0 || b64val1 < 0 || b64val2 < 0 || b64val3 < 0) {
            throw new IOException("Invalid character in Base64 string");
        }

        // The first byte is six bits of the first value plus the top two bits of the second. With
        // pad 2 only this byte is written, and pad 1 writes two bytes.
        buffer[off] = (byte) (((b64val0 << 2) & 0xFC) | ((b64val1 >>> 4) & 0x3));
        if (pad < 2) {
            buffer[off + 1] = (byte) (((b64val1 << 4) & 0xF0) | ((b64val2 >>> 2) & 0xF));
            if (pad < 1) {
                buffer[off + 2] = (byte) (((b64val2 << 6) & 0xC0) |  (b64val3 & 0x3F) );
            }
        }
    }
}
