/*
 * Command codes for the shoe protocol, each named after its decimal value.
 */
package app.elmetra.shoe;

/**
 * 蓝牙鞋设备协议命令码
 */
public interface ProtocolCodes {
    public static final int CODE_15 = 0x0F;
    public static final int CODE_16 = 0x10;
    public static final int CODE_18 = 0x12;
    public static final int CODE_112 = 0x70;
    public static final int CODE_113 = 0x71;
    public static final int CODE_115 = 0x73;
    public static final int CODE_116 = 0x74;
    public static final int CODE_143 = 0x8F;
    public static final int CODE_144 = 0x90;
    public static final int CODE_146 = 0x92;

    // 升级协议
    public static final int CODE_240 = 0xF0;
    public static final int CODE_241 = 0xF1;
    public static final int CODE_243 = 0XF3;
    public static final int CODE_244 = 0XF4;
}
