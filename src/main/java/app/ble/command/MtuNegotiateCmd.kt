/*
 * Sends MTU values to the device and reads back the agreed send and receive sizes for
 * onMtuNegotiated. It is constructed with no frame; process() builds one just before the base
 * class sends it, using stored values from WifiScalePrefs when mtuConfigured is set and the values
 * bleManager reports otherwise.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.device.util.ByteQueue
import app.device.util.ByteUtils
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec
import app.equip.protocol.WifiScalePrefs

class MtuNegotiateCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(root, bleManager, null, 1, -127) {


    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "MTU协商完成onRecv")
        val byteQueue = ByteQueue(*data.data.copyOf())
        // The reply holds two big-endian 16-bit values, send MTU then receive MTU, e.g. 00 F4 01
        // 00 gives 244 and 256.
        val sendMtu = ByteUtils.bytesToIntBigEndian(byteQueue.read(2))
        val recvMtu = ByteUtils.bytesToIntBigEndian(byteQueue.read(2))
        callback.onMtuNegotiated(sendMtu, recvMtu)
        finish()
    }

    override fun process(): Boolean {
        if (WifiScalePrefs.mtuConfigured) {
            updateData(FrameCodec.buildControl1(WifiScalePrefs.configuredTxMtu, WifiScalePrefs.configuredRxMtu))
        } else {
            updateData(FrameCodec.buildControl1(bleManager.getTxMtu(), bleManager.getRxMtu()))
        }
        // updateData must come before super.process(), because the constructor passed null frames.
        return super.process()
    }
}
