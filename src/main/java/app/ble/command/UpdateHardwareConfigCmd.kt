package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.scale.protocol.WifiScaleCmdHelper

/**
 * 更新硬件配置
 */
class UpdateHardwareConfigCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, WifiScaleCmdHelper.buildUpgradeStartFrames(), 8,
    -111
) {

    /**
     * Only data.isSuccess is reported; the reply's data bytes are not read.
     */
    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(TAG, "请求更新硬件配置onRecv")
        callback.onHardwareConfig(toActStatus(data.isSuccess))
        complete()
    }
}
