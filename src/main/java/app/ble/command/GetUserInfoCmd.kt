/*
 * Fetches stored user records with a buildQuery15 frame, splits the reply into fixed-size UserInfo
 * entries and passes the list with a status to onUserInfo.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.device.util.ByteQueue
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec
import app.ble.model.UserInfo

class GetUserInfoCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery15(), 8,
    -113
) {
    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "获取用户信息onRecv")
        val userInfos = arrayListOf<UserInfo>()
        val byteQueue = ByteQueue(*data.data.copyOf())
        // Records are 43 bytes and a leftover under 43 is dropped, e.g. 90 bytes yield two users
        // and 4 unread bytes; empty data yields an empty list, but the status still comes from
        // data.success.
        while (byteQueue.size >= 43) {
            val userInfoByte = byteQueue.read(43)
            userInfos.add(UserInfo(userInfoByte))
        }
        callback.onUserInfo(data.success.toActStatus(), userInfos)
        finish()
    }
}
