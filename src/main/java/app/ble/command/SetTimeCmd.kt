package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

/**
 * 设置时间
 */
class SetTimeCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback,
    linkState: Int
) : SegmentAction(
    root,
    bleManager,
    FrameCodec.buildSwitch(linkState),
    2,
    -126
) {

    /**
     * linkState was built into the frames at construction, and the result is taken from
     * data.success alone.
     */
    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "设置时间onRecv")
        callback.onSetTimeResult(data.success.toActStatus())
        finish()
    }
}
