/*
 * Requests the scale version with a buildQuery4 frame and reports it to onScaleVersion as one
 * dotted string built from the reply, then finishes.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.util2.ByteUtils
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec
import java.nio.ByteOrder

/**
 * 获取称版本
 */
class GetFirmwareVersionCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery4(), 8,
    -124
) {

    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "获取称版本onRecv")
        // Only data bytes 0 and 1 are read, each alone through bytesToIntUnsigned, and they are
        // joined with a dot, e.g. 02 0A gives "2.10"; later bytes are ignored and data.success is
        // not checked.
        callback.onScaleVersion(
            "${
                ByteUtils.bytesToIntUnsigned(
                    data.data,
                    0,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }.${
                ByteUtils.bytesToIntUnsigned(
                    data.data,
                    1,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }"
        )
        finish()
    }
}
