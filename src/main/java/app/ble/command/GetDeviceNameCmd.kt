package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.core.util.ByteUtils
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.scale.protocol.WifiScaleCmdHelper

/**
 * 获取设备名称
 */
class GetDeviceNameCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, WifiScaleCmdHelper.buildEraseFrames(), 8,
    -120
) {

    override fun onRecv(data: ScaleMessage) {
        // The status comes from whether the formatted name is non-empty, not from data.isSuccess.
        val deviceName = ByteUtils.formatMacPairs(data.data)
        callback.onDeviceName(toActStatus(deviceName.isNotEmpty()), deviceName)
        complete()
    }
}
