/*
 * Byte constants for the device protocol: command and acknowledgement codes, the head byte
 * FrameCodec.buildFrames writes, and HEADER_BYTES, which FrameCodec.parse uses to accept one
 * short-frame case.
 */
package app.equip.protocol;

public class CommandCodes {

    public static final byte CMD_22=0x16;

    public static final byte CMD_23=0x17;

    /**
     * Several constants share a value (0x86, 0x87, 0x89 and 0x8C each appear twice), so a received
     * byte matched against them cannot tell which name was meant.
     */
    public static final byte CMD_ACK_122=(byte)0x86;

    public static final byte CMD_ACK_121=(byte)0x87;

    public static final byte CMD_ACK_127=(byte)0x81;

    public static final byte CMD_ACK_124 =(byte)0x84;

    public static final byte CMD_ACK_123 =(byte)0x85;

    public static final byte CMD_ACK_122_B =(byte)0x86;

    public static final byte CMD_ACK_121_B =(byte)0x87;

    public static final byte CMD_ACK_120 =(byte)0x88;

    public static final byte CMD_ACK_119 =(byte)0x89;

    public static final byte CMD_ACK_118 =(byte)0x8A;

    public static final byte CMD_ACK_116 =(byte)0x8C;

    public static final byte CMD_ACK_116_B =(byte)0x8C;

    public static final byte CMD_ACK_114= (byte) 0x8e;


    public static final byte CMD_ACK_113 = (byte)0x8F;

    public static final byte CMD_ACK_111 = (byte)0x91;

    public static final byte CMD_ACK_126 = (byte) 0x82;

    public static final byte CMD_ACK_62 = (byte)0xC2;

    public static final byte CMD_ACK_110 =(byte)0x92;

    public static final byte CMD_ACK_109 = (byte)0x93;

    public static final byte CMD_ACK_108= (byte)0x94;

    public static final byte CMD_ACK_107= (byte)0x95;

    public static final byte CMD_ACK_106= (byte)0x96;

    public static final byte CMD_ACK_105=(byte)0x97;

    public static final byte CMD_ACK_119_B =(byte)0x89;

    /**
     * Written as byte 0 of every frame buildFrames produces; parse also accepts 0xAB in that
     * position.
     */
    public static final byte FRAME_HEAD = (byte)0xAA; //帧头
    public static final byte CMD_11 = 0x0B;
    public static final byte CMD_16 = 0x10;
    public static final byte CMD_8 = 0x08;
    public static final byte CMD_0 = 0x00;
    public static final byte CMD_1 = 0x01;
    /**
     * The _ALT names are aliases defined from the base constant, and CMD_1_B and CMD_2_B repeat
     * 0x01 and 0x02 as literals, so each group always compares equal.
     */
    public static final byte CMD_1_ALT = CMD_1;
    public static final byte CMD_2 = 0x02;
    public static final byte CMD_2_ALT = CMD_2;
    public static final byte CMD_6 = 0x06;
    public static final byte CMD_3 = 0x03;
    public static final byte CMD_7 = 0x07;
    public static final byte CMD_1_B = 0x01;
    public static final byte CMD_4 = 0x04;
    public static final byte CMD_5 = 0x05;
    public static final byte CMD_6_ALT = CMD_6;
    public static final byte CMD_7_ALT = CMD_7;
    public static final byte CMD_8_ALT = CMD_8;
    public static final byte CMD_9 = 0x09;
    public static final byte CMD_10 = 0x0A;
    public static final byte CMD_12 = 0x0C;
    public static final byte CMD_12_ALT = CMD_12;
    public static final byte CMD_14 = 0x0E;
    public static final byte CMD_15 = 0x0F;
    public static final byte CMD_17 = 0x11;
    public static final byte CMD_2_B = 0x02;
    public static final byte CMD_66 = 0x42;
    public static final byte CMD_18 = 0x12;
    public static final byte CMD_19 = 0x13;
    public static final byte CMD_20 = 0x14;
    public static final byte CMD_21 = 0x15;
    /**
     * The prefix is the head, 0x01 and CMD_ACK_121. parse returns a success message for data
     * starting with it even when its length field exceeds the bytes received.
     */
    public static final byte[] HEADER_BYTES = new byte[]{FRAME_HEAD, CMD_1, CMD_ACK_121};
}
