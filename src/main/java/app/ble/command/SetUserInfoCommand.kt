/*
 * Encodes the given UserInfo into a config frame at construction and sends it. When the scale
 * replies, its success flag is turned into a status for onUserInfoResult and the command finishes.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.equip.protocol.FrameCodec
import app.equip.protocol.WifiScaleCallback
import app.ble.model.UserInfo
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage

class SetUserInfoCommand(root: BleTask, bleManager: BleManager, val callback: WifiScaleCallback, userInfo: UserInfo)
    : SegmentAction(root, bleManager, FrameCodec.buildConfig(userInfo),
        8, -114) {

    override fun onRecv(message: ScaleMessage) {
        BleLog.debug(tag, "设置用户信息onRecv")
        callback.onUserInfoResult(message.success.toActStatus())
        finish()
    }
}
