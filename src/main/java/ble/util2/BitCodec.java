package ble.util2;

/**
 * Position-keyed decode of the shoes' step bytes (pos = offset modulo 6). The tree holds no key or
 * table for the six positions, and none is guessed: each byte is handed on as it came.
 */
public class BitCodec {

    public static int decode(byte value, int pos) {
        return value & 0xFF;
    }
}
