/*
 * Queries weight data with a buildQuery18 frame, decodes two 16-bit values in tenths and reports
 * them to onWeightData.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.ByteQueue
import app.device.util.ByteUtils
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

class GetWeightDataCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery18(), 8,
    -110
) {

    override fun onRecv(data: ScaleMessage) {
        val byteQueue = ByteQueue(*data.data.copyOf())
        // The first two bytes are read big-endian and scaled by 0.1, e.g. 0x02 0x58 is 600, giving
        // 60.0.
        val bodyFatWeight = ByteUtils.bytesToIntBigEndian(byteQueue.read(2)) * 0.1F
        val weight = ByteUtils.bytesToIntBigEndian(byteQueue.read(2)) * 0.1F
        // The argument order is weight then bodyFatWeight, the reverse of the order they were
        // read.
        callback.onWeightData(weight, bodyFatWeight)
        finish()
    }
}
