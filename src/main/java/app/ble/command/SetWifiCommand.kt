/*
 * Sends the SSID and password as packed by FrameCodec.buildStrings9. A reply reports its success
 * flag to onWifiResult together with the reply data read as a big-endian integer.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.device.util.ByteUtils
import app.equip.protocol.FrameCodec
import app.equip.protocol.WifiScaleCallback
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage

class SetWifiCommand(root: BleTask, bleManager: BleManager, val callback: WifiScaleCallback, ssid: String, password: String)
    : SegmentAction(root, bleManager, FrameCodec.buildStrings9(ssid, password),
        8, -119) {

    override fun onRecv(message: ScaleMessage) {
        BleLog.debug(tag, "设置wifi账号onRecv")
        callback.onWifiResult(message.success.toActStatus(), ByteUtils.bytesToIntBigEndian(message.data))
        finish()
    }

    /**
     * A timeout is reported to onWifiResult as a success status with code 0.
     */
    override fun onTimeout() {
        callback.onWifiResult(true.toActStatus(), 0)
    }
}
