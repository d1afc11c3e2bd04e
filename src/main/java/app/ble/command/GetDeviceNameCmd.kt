/*
 * Queries the device name with a buildQuery8 frame; the reply bytes are formatted by
 * formatMacPairs and passed with a status to onDeviceName before the task finishes.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.ByteUtils
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

/**
 * 获取设备名称
 */
class GetDeviceNameCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery8(), 8,
    -120
) {

    override fun onRecv(data: ScaleMessage) {
        // The status comes from whether the formatted name is non-empty, not from data.success.
        val deviceName = ByteUtils.formatMacPairs(data.data)
        callback.onDeviceName(deviceName.isNotEmpty().toActStatus(), deviceName)
        // The task finishes after the callback whether or not a name was found.
        finish()
    }
}
