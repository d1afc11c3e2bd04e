/*
 * Holds one scale packet's command bytes, flags, sequence number and payload, and joins
 * continuation packets into one message through append.
 */
package ble.scale.message

import app.device.util.BleLog
import app.device.util.ByteQueue
import ble.util2.HexUtils2
import kotlin.jvm.JvmField

class ScaleMessage {
    @JvmField
    var mainCmd //事务标识
            : Byte = 0

    @JvmField
    var subCmd //事务子标识
            : Byte = 0

    @JvmField
    var checksum: Byte = 0

    @JvmField
    var totalLength = 0

    @JvmField
    var hasNextPacket = false

    @JvmField
    var success = false

    @JvmField
    var sequenceId = 0
    @JvmField
    var data = byteArrayOf()

    //是否允许拼接一个后续包
    fun append(message: ScaleMessage): Boolean {
        // Only a message still expecting more packets may grow. Every failed check logs and
        // returns false without changing this message.
        if (!hasNextPacket) {
            BleLog.error(
                "WifiScaleMessage",
                "not allow to append to a msg not hasNextPacket"
            )
            return false
        }
        // The next packet must carry the same subCmd and checksum, which is the same pair that
        // equals compares.
        if (subCmd != message.subCmd || checksum!=message.checksum) {
            BleLog.error(
                "WifiScaleMessage",
                "mainCmd!=message.mainCmd || subCmd!=message.subCmd"
            )
            return false
        }
        // Sequence numbers must be consecutive, for example 3 followed by 4.
        if (sequenceId != message.sequenceId - 1) {
            BleLog.error("WifiScaleMessage", "sequenceId!=message.sequenceId-1")
            return false
        }
        // Payloads are joined in order. The merged message then takes the later packet's
        // hasNextPacket and sequenceId, so a further packet can follow.
        val byteQueue =
            ByteQueue((totalLength + message.totalLength))
        byteQueue.write(*data.copyOf())
        byteQueue.write(*message.data.copyOf())
        val byteArray = byteQueue.readAll()
        data = byteArray
        hasNextPacket = message.hasNextPacket
        sequenceId = message.sequenceId
        totalLength += message.totalLength
        return true
    }

    /**
     * Equality looks only at subCmd and checksum, and all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ScaleMessage) {
            this.subCmd == other.subCmd && this.checksum==other.checksum
        } else super.equals(other)
    }

    override fun toString(): String {
        return "hasNextPacket=" + hasNextPacket +
                ", mainCmd=" + HexUtils2.toSpacedHex(
                *byteArrayOf(subCmd)
            ) +
                ", subCmd=" + HexUtils2.toSpacedHex(*byteArrayOf(checksum)) +
                ", success=" + success +
                ", sequenceId=" + sequenceId +
                ", "
    }
}
