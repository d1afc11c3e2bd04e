package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.action.segment.SegmentAction
import ble.scale.message.CBTime
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

@Deprecated("协议变了，暂时不用读取时间")
class GetMeasureResultCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildControl66(), 2,
    -62
) {


    /**
     * The reply is parsed as a DeviceTime, and the status is taken from data.success alone.
     */
    override fun onRecv(data: ScaleMessage) {
        val deviceTime = CBTime(data)
        callback.onDeviceTime(data.success.toActStatus(), deviceTime)
        finish()
    }

}
