/*
 * Extra command codes for the shoe protocol, each named after its decimal value; extending
 * ProtocolConstants brings those base codes along.
 */
package app.elmetra.shoe;

import app.device.frame.ProtocolConstants;

/**
 * 蓝牙鞋补充协议命令码
 */
public class ExtendedCodes extends ProtocolConstants {
    public static final int CODE_100 = 0x64;
    public static final int CODE_98 = 0x62;
    public static final int CODE_99 = 0x63;
    public static final int CODE_97 = 0x61;
    public static final int CODE_96 = 0x60;
    public static final int CODE_227 = 0xE3;
    public static final int CODE_225 = 0xE1;
    public static final int CODE_224 = 0xE0;
    public static final int CODE_226 = 0xE2;
    public static final int CODE_228 = 0xE4;
}
