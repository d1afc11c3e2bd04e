package taltaro;

import app.device.frame.PacketBuilder;
import app.device.util.BleLog;
import ble.util2.HexUtils;

/**
 * GPS手表命令构建器，负责生成各类指令的二进制数据包。
 *
 * @see PacketBuilder 基类，提供数据包构建基础方法
 */
public class TaltaRoCommandBuilder extends PacketBuilder {

    /** 日志标签 */
    public static final String TAG = "TaltaRoCommandHelper";

    // ==================== 设备管理指令 ====================

    /**
     * 构建绑定命令。
     *
     * @return 命令数据包
     */
    public byte[] buildBindCommand() {
        BleLog.info(TAG, "[绑定]");
        return buildEmptyPacket(65);
    }

    /**
     * 构建获取手表ID命令。
     *
     * @return 命令数据包
     */
    public byte[] buildIdCommand() {
        BleLog.info(TAG, "[获取ID]");
        return buildEmptyPacket(4);
    }


    /**
     * 构建获取版本号命令。
     *
     * @return 命令数据包
     */
    public byte[] buildVersionCommand() {
        BleLog.info(TAG, "[获取版本]");
        return buildEmptyPacket(2);
    }

    /**
     * 构建发送姓名命令。
     *
     * @param prefix 前缀，取其第一个字节
     * @param name 十六进制形式的名称
     * @param type 类型（未使用）
     * @return 命令数据包
     */
    public byte[] buildNameCommand(String prefix, String name, int type) {
        byte[] byteName = HexUtils.fromHex(name);
        byte[] req = new byte[byteName.length + 1];
        // prefix must be non-empty, and only the first byte of its encoding is sent. req length is
        // the decoded name length plus one.
        req[0] = prefix.getBytes()[0];

        for (int i = 0; i < byteName.length; i++) {
            req[i + 1] = byteName[i];
        }
        return buildPacket(TaltaRoCommands.CMD_SEND_NAME, req);
    }

    // ==================== 工具函数 ====================

    /**
     * 构建数据包（第二种方式）。
     *
     * <p>数据包结构：帧类型(1字节) + 命令码(3字节) + 数据 + 校验和(1字节)。</p>
     * <p>帧类型 = 0xB0 | (数据长度 & 0x0F)</p>
     *
     * @param command 命令码（24位）
     * @param data 数据体
     * @return 完整的数据包
     */
    public byte[] buildPacket2(int command, byte[] data) {
        int len = data != null ? data.length : 0;
        byte[] bp = new byte[len + 4 + 1];
        // 帧类型 = 0xB0 | (数据长度 & 0x0F)
        bp[0] = (byte) (0xB0 | (len & 0x0F));

        // 命令码（3字节）
        bp[1] = (byte) ((command >> 16) & 0xFF);
        bp[2] = (byte) ((command >> 8) & 0xFF);
        bp[3] = (byte) (command & 0xFF);
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                bp[i + 4] = data[i];
            }
        }

        // 计算校验和
        int csSum = 0;
        int count = bp.length;
        // The checksum slot is still 0 here, so the sum effectively covers the header and data.
        // For example, 0xB2 00 00 73 01 02 sums to 0x128, giving a checksum of 0x28.
        for (int i = 0; i < count; i++) {
            int ele4Sum = bp[i] & 0xFF;
            csSum += ele4Sum;
        }
        bp[count - 1] = (byte) (csSum & 0xFF);

        return bp;
    }

}
