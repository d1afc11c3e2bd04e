/*
 * Holds four fixed command byte sequences as public static arrays, two of two bytes and two of
 * five.
 */
package app.ble.packet;

public class PacketBytes {
    public static final byte[] CMD_MODE_A = new byte[] {81, 27};
    public static final byte[] CMD_MODE_B = new byte[] {81, 28};
    public static final byte[] CMD_LEVEL_HIGH = new byte[] {-11, 32, 32, 64, -10};
    public static final byte[] CMD_LEVEL_LOW = new byte[] {-11, 16, 16, 32, -10};
}
