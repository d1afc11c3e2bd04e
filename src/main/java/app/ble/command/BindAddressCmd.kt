package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

class BindAddressCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback,
    addr: String
) : SegmentAction(
    root, bleManager, FrameCodec.buildText7(addr), 8,
    -121
) {


    /**
     * The address was encoded into the frames at construction; here only data.success is
     * reported.
     */
    override fun onRecv(data: ScaleMessage) {
        callback.onBindAddress(data.success.toActStatus())
        finish()
    }
}
