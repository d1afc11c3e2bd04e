/*
 * Asks the device to update its hardware configuration with a buildQuery17 frame, passes the
 * reply's success flag to onHardwareConfig and finishes the task.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

/**
 * 更新硬件配置
 */
class UpdateHardwareConfigCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery17(), 8,
    -111
) {

    /**
     * Only data.success is reported; the reply's data bytes are not read.
     */
    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "请求更新硬件配置onRecv")
        callback.onHardwareConfig(data.success.toActStatus())
        finish()
    }
}
