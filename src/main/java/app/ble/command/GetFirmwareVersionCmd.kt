package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.core.util.ByteArrayUtils
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.scale.protocol.WifiScaleCmdHelper
import java.nio.ByteOrder

/**
 * 获取称版本
 */
class GetFirmwareVersionCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, WifiScaleCmdHelper.buildStartFrames(), 8,
    -124
) {

    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(TAG, "获取称版本onRecv")
        // Only the first two data bytes are used, each unsigned. For example, 03 0C gives "3.12".
        callback.onScaleVersion(
            "${
                ByteArrayUtils.bytesToIntUnsigned(
                    data.data,
                    0,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }.${
                ByteArrayUtils.bytesToIntUnsigned(
                    data.data,
                    1,
                    1,
                    ByteOrder.BIG_ENDIAN
                )
            }"
        )
        complete()
    }
}
