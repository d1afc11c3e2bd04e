/*
 * Sends a time-sync frame that is built when the command is constructed. When the scale replies,
 * it passes the reply's success flag to onTimestampResult as an action status and finishes.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.equip.protocol.FrameCodec
import app.equip.protocol.WifiScaleCallback
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage

class SetTimestampCommand(root: BleTask, bleManager: BleManager, val callback : WifiScaleCallback)
    : SegmentAction(root, bleManager, FrameCodec.buildTimeSync(),
    8, -116)
{

    override fun onRecv(message: ScaleMessage) {
        BleLog.debug(tag, "设置时间戳onRecv")
        callback.onTimestampResult(message.success.toActStatus())
        finish()
    }
}
