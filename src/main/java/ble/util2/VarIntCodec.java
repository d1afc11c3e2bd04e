/*
 * Encodes ints as zigzag-mapped variable-length bytes and decodes them from a ring buffer or a
 * byte queue. Values are split into 7-bit groups, most significant first, and every byte but the
 * last carries the 0x80 continuation bit. Decoding reads up to five bytes, stopping at the first
 * one without that bit.
 */
package ble.util2;

import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.util2.RingBuffer;

public class VarIntCodec {
    public final static String TAG = "";


    public static byte[] encode(int num) {
        if (num == 0) {
            return new byte[]{0x00};
        }
        // Zigzag maps 5 to 10 and -1 to 1; a long is used because Integer.MIN_VALUE maps to 2^32 -
        // 1, beyond int range but within five 7-bit groups.
        long remain = zigzagEncode(num);
        RingBuffer buffer = new RingBuffer(5);
        for (int i = 5 - 1; i >= 0; i--) {
            int bit = (int) ((remain >> (7 * i)) & 0x7F);
            if (bit != 0 || !buffer.isFull()) { // 去除多余的0x00
                // Only the final group, i = 0, lacks the continuation bit; for 5 the last byte is
                // 0x0A.
                if (i != 0) {
                    bit |= 0x80;
                }
                buffer.write(new byte[]{(byte) bit});
            }
        }
        return buffer.readAll();
    }

    public static int decodeFromRingBuffer(RingBuffer buffer)  {
        RingBuffer result = new RingBuffer(5);
        for (int i = 0; i < 5; i++) {
            if (buffer.getSize() > 0) {
                byte[] bytes = buffer.read(1);
                byte aByte = bytes[0];
                byte[] value = {aByte};
                result.write(value);
                int bit = aByte;
                // The terminating byte is stored before the loop stops; after five continuation
                // bytes the loop ends anyway and those five are decoded.
                if ((bit & 0x80) == 0) {
                    break;
                }
            } else {
                // Bytes already read remain consumed from the caller's buffer when this throws.
                BleLog.warn(TAG,"buffer.remainingRead()=" + 0 + ", i=" + i);
               throw new RuntimeException("buffer.remainingRead()=" + 0 + ", i=" + i);
            }
        }
        byte[] bytes = result.readAll();
        return bytesToVarint(bytes);
    }

    public static int bytesToVarint(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int bitCount = bytes.length - 1;
        long num = 0;
        int base = bitCount;
        for (int i = bitCount; i >= 0; i--) {
            // Bytes fold in from first to last, so the first is most significant: {0x81, 0x00}
            // gives 1, then 128, which zigzag-decodes to 64. Empty input decodes to 0.
            num = (num << 7) + (bytes[base - i] & 0x7F);
        }
        if (num < 0) {
            throw new RuntimeException(num + "");
        }
        return (int) zigzagDecode(num);
    }

    public static int decode(ByteQueue byteQueue) {
        RingBuffer result = new RingBuffer(5);
        for (int i = 0; i < 5; i++) {
            if (byteQueue.getSize() > 0) {
                byte[] bytes = byteQueue.read(1);
                byte aByte = bytes[0];
                byte[] value = {aByte};
                result.write(value);
                int bit = aByte;
                if ((bit & 0x80) == 0) {
                    break;
                }
            } else {
                BleLog.warn(TAG,"buffer.remainingRead()=" + 0 + ", i=" + i);
                throw new RuntimeException("buffer.remainingRead()=" + 0 + ", i=" + i);
            }
        }
        byte[] bytes = result.readAll();
        return bytesToVarint(bytes);
    }

    public static byte[] normalize(RingBuffer ringBuffer) {
        int limit = Math.min(ringBuffer.getSize(), 5);
        if (limit == 0) {
            return new byte[]{};
        }
        // Decoding runs on a new buffer built from peek(limit), so its reads act on that buffer
        // rather than on ringBuffer, and the value is re-encoded in the form encode produces.
        RingBuffer vlvBuffer = new RingBuffer(ringBuffer.peek(limit));
        int num = decodeFromRingBuffer(vlvBuffer);
        return encode(num);
    }

    public static long zigzagDecode(long num) {
        // Even values map back to non-negative numbers and odd ones to negative numbers: 10 gives
        // 5, and 3 gives -2.
        if (num % 2 == 0) {
            return num / 2;
        } else {
            return -1 * (num + 1) / 2;
        }
    }

    public static long zigzagEncode(long num) {
        if (num >= 0) {
            return num * 2;
        } else {
            return -2 * num - 1;
        }
    }
}
