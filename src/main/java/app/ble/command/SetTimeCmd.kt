package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.scale.protocol.WifiScaleCmdHelper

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
    WifiScaleCmdHelper.buildLinkStateFrames(linkState),
    2,
    -126
) {

    /**
     * linkState was built into the frames at construction, and the result is taken from
     * data.isSuccess alone.
     */
    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(TAG, "设置时间onRecv")
        callback.onSetTimeResult(toActStatus(data.isSuccess))
        complete()
    }
}
