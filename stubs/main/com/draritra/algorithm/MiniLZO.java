package com.draritra.algorithm;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.LzoTransformer;
import org.anarres.lzo.lzo_uintp;

import java.util.Arrays;

/**
 * Stand-in for the native library minilzo_jni (not to be had here): the same three calls, doing
 * LZO1X-1 through the Java LZO port org.anarres.lzo:lzo-core. A stream is raw LZO1X with no
 * length header, so decompress grows its output buffer until the whole stream fits; it answers
 * null for a stream that is not valid LZO1X.
 */
public class MiniLZO {
    private static final int MAX_OUTPUT = 16 << 20;

    public static int init() {
        return LzoTransformer.LZO_E_OK;
    }

    public static byte[] compress(byte[] inData) {
        byte[] out = new byte[inData.length + inData.length / 16 + 64 + 3];
        lzo_uintp outLength = new lzo_uintp(out.length);
        int result = new LzoCompressor1x_1().compress(inData, 0, inData.length, out, 0, outLength);
        return result == LzoTransformer.LZO_E_OK ? Arrays.copyOf(out, outLength.value) : null;
    }

    public static byte[] decompress(byte[] inData) {
        if (inData == null || inData.length == 0) {
            return null;
        }
        for (int size = Math.max(256, inData.length * 4); size <= MAX_OUTPUT; size *= 2) {
            byte[] out = new byte[size];
            lzo_uintp outLength = new lzo_uintp(out.length);
            int result = new LzoDecompressor1x_safe().decompress(inData, 0, inData.length, out, 0, outLength);
            if (result == LzoTransformer.LZO_E_OK) {
                return Arrays.copyOf(out, outLength.value);
            }
            if (result != LzoTransformer.LZO_E_OUTPUT_OVERRUN) {
                return null;
            }
        }
        return null;
    }
}
