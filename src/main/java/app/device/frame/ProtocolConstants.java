/*
 * Holds protocol byte values: two frame headers, a version number and a set of command codes. Each
 * CMD_ name gives its value in decimal, and most codes come in pairs that differ only in the top
 * bit (0x80), such as CMD_4 and CMD_132. The codes are ints, so callers mask them to a byte, as
 * PacketBuilder does with command & 0xFF.
 */
package app.device.frame;

/**
 * 协议常量定义
 */
public class ProtocolConstants {

    /** 协议帧头 */
    public static final byte FRAME_HEADER = (byte) 0xAA;
    /**
     * A second header value; PacketBuilder writes only FRAME_HEADER.
     */
    public static final byte FRAME_HEADER_ALT = (byte) 0xB0;

    public static final int VERSION_2 = 0x02;

    /**
     * 0x82 is 130; every CMD_ name below follows the same decimal rule.
     */
    public static final int CMD_130 = 0x82;

    public static final int CMD_129 = 0x81;

    public static final int CMD_132 = 0x84;

    public static final int CMD_10 = 0x0A;

    public static final int CMD_138 = 0x8A;

    public static final int CMD_4 = 0x04;

    public static final int CMD_20 = 0x14;

    public static final int CMD_148 = 0x94;

    public static final int CMD_5 = 0x05;

    public static final int CMD_133 = 0x85;

    public static final int CMD_7 = 0x07;

    public static final int CMD_135 = 0x87;

    public static final int CMD_12 = 0x0C;

    public static final int CMD_140 = 0x8C;

    public static final int CMD_17 = 0x11;

    public static final int CMD_145 = 0x91;

    public static final int CMD_65 = 0x41;

    public static final int CMD_193 = 0xC1;
}
