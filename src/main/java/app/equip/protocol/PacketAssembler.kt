/*
 * Rebuilds scale messages that arrive split across several BLE notifications. Each payload is
 * parsed by FrameCodec and matched through ScaleMessage equality against the entries in pending. A
 * message goes to onPacketComplete once it reports no next packet. Payloads that fail to parse are
 * dropped, and pending entries stay until they are completed.
 */
package app.equip.protocol

import app.ble.base.BleGattCallback
import app.ble.base.BleManager
import ble.scale.message.ScaleMessage

/**
 * 分包重组基类
 * 用于处理多包数据的接收和重组
 */
abstract class PacketAssembler(bleManager: BleManager)
    : BleGattCallback(bleManager) {

    /** 待完成的包缓存 (支持多个并发包的重组) */
    private val pending = mutableListOf<ScaleMessage>()

    /**
     * 收到新的数据包
     * @param data 数据包内容
     */
    override fun onValueReceived(data: ByteArray) {
        // 解析数据包为消息对象
        val received = FrameCodec.parse(data) ?: return

        // 如果在待处理列表中找到匹配的消息
        if (pending.contains(received)) {
            // 查找匹配的消息并更新
            val incomplete = pending.first { it == received }
            // 尝试追加新收到的数据
            if (incomplete.append(received)) {
                // 如果追加后所有包都已收齐，移除并通知完成
                if (!incomplete.hasNextPacket) {
                    // Removed before the callback so that a later frame equal to this message
                    // opens a new entry rather than appending to one that is already finished.
                    pending.remove(incomplete)
                    onPacketComplete(incomplete)
                }
            }
        } else if (received.hasNextPacket) {
            // 收到的是多包消息的第一个包，加入待处理队列
            pending.add(received)
        } else {
            // 单包消息，直接通知完成
            onPacketComplete(received)
        }
    }

    /**
     * 包组重组完成回调
     * @param message 完整的消息对象
     */
    abstract fun onPacketComplete(message: ScaleMessage)
}
