package taltaro;

import app.sport.data.BleMessages.RawPacket;
import device.protocol.DeviceCallback;

/**
 * GPS手表蓝牙监听器接口。
 *
 * <p>继承 DeviceCallback，扩展 GPS 手表特有的方法。</p>
 *
 * @see DeviceCallback 设备回调接口
 */
public interface TaltaRoListener extends DeviceCallback {

    // ==================== 连接管理 ====================

    /**
     * 连接到 GPS 手表设备。
     */
    void connect();

    /**
     * 断开与 GPS 手表设备的连接。
     */
    void disconnect();

    // ==================== 命令操作 ====================

    /**
     * 发送 GPS 特有命令。
     *
     * @param opcode 操作码
     * @param data 命令参数
     */
    void sendCommand(int opcode, String data);

    /**
     * 设置 GPS 手表工作模式。
     *
     * @param mode 模式值
     */
    void setMode(int mode);

    // ==================== 响应处理 ====================

    /**
     * 处理从设备接收到的响应数据。
     *
     * @param packet 接收到的数据包
     */
    void handleResponse(RawPacket packet);
}
