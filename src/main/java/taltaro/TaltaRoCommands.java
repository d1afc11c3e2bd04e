/*
 * Holds the integer command codes and one-letter string prefixes of the watch protocol, extending
 * ProtocolConstants. Each value is a plain int or String constant. CMD_SEND_NAME is the code that
 * buildNameCommand passes to buildPacket.
 */
package taltaro;

import app.device.frame.ProtocolConstants;

/**
 * GPS手表命令常量定义。
 *
 * <p>定义了蓝牙手表支持的各种命令码常量，
 * 部分由 {@link TaltaRoCommandBuilder} 用于构建发送到手表的二进制命令数据包。</p>
 *
 * @see TaltaRoCommandBuilder 使用这些常量构建数据包
 * @see ProtocolConstants 基类
 */
public class TaltaRoCommands extends ProtocolConstants {

    /**
     * The status and report codes sit at 0xF0 and above, which is clear of the numbered codes
     * below, and those stop at 0x96.
     */
    public static final int CMD_STATUS_HIGH = 0xF0;

    public static final int CMD_STATUS_LOW = 0xF1;

    public static final int CMD_POSITION_REPORT = 0xF3;

    public static final int CMD_TRACK_REPORT = 0xF4;

    // ==================== 字符串前缀常量 ====================

    static public final String PREFIX_GPS = "G";

    /**
     * Each prefix is a single ASCII letter, so taking its first byte, as buildNameCommand does
     * with its prefix argument, gives that letter's code; for example, "S" gives 0x53.
     */
    static public final String PREFIX_SATELLITE = "S";

    static public final String PREFIX_NORTH = "N";

    static public final String PREFIX_EAST = "E";

    // ==================== 命令码常量 ====================

    public static final int CMD_11 = 0x0B;

    /**
     * The numbered names give the code in decimal, for example 0x0C is 12 and 0x8B is 139.
     */
    public static final int CMD_12 = 0x0C;

    public static final int CMD_13 = 0x0D;

    public static final int CMD_14 = 0x0E;

    public static final int CMD_15 = 0x0F;

    public static final int CMD_21 = 0x15;

    public static final int CMD_22 = 0x16;

    public static final int CMD_112 = 0x70;

    public static final int CMD_113 = 0x71;

    /** 发送名称命令，由 {@link TaltaRoCommandBuilder#buildNameCommand} 使用 */
    public static final int CMD_SEND_NAME = 0x73;

    public static final int CMD_116 = 0x74;

    public static final int CMD_139 = 0x8B;

    public static final int CMD_140 = 0x8C;

    public static final int CMD_141 = 0x8D;

    public static final int CMD_142 = 0x8E;

    public static final int CMD_143 = 0x8F;

    public static final int CMD_149 = 0x95;

    /**
     * 0x96 is 150, which is the code right after CMD_149.
     */
    public static final int CMD_MODE_SET = 0x96;

}
