/*
 * Asks the device for its version with a buildQuery5 frame, turns the first four reply bytes into
 * two dotted version strings for onBleVersion, then finishes the task.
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

class GetBleVersionCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery5(), 8,
    -123
) {

    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "获取蓝牙版本onRecv")
        // Each byte at offsets 0 to 3 goes through bytesToIntUnsigned alone with length 1, so the
        // byte order plays no part; the first pair forms the first string and the second pair the
        // second, e.g. bytes 01 02 03 0A give "1.2" and "3.10".
        callback.onBleVersion(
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
            }",
            "${
                ByteUtils.bytesToIntUnsigned(
                    data.data,
                    2,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }.${
                ByteUtils.bytesToIntUnsigned(
                    data.data,
                    3,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }"
        )
        // The callback runs before finish(), so it sees the result while this task is still
        // active.
        finish()
    }
}
