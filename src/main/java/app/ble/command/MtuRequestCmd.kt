/*
 * Sends a buildControl7 frame with the receive MTU read at construction, then reports an MTU to
 * onMtuChanged: derived from the reply, or 20 if 2000 ms pass first. A reply also hands a new
 * MtuNegotiateCmd to root.enqueueFront.
 */
package app.ble.command

import android.os.Message
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

class MtuRequestCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager,
    FrameCodec.buildControl7(bleManager.getRxMtu()),
    1,
    -121
) {

    val delayMessageWhat = 1

    override fun onMessage(msg: Message) {
        when (msg.what) {
            // 超时未收到回复时按默认MTU 20处理
            delayMessageWhat -> callback.onMtuChanged(20, 0)
        }
    }

    override fun process(): Boolean {
        innerHandler.sendEmptyMessageDelayed(delayMessageWhat, 2000)
        return super.process()
    }

    override fun onRecv(data: ScaleMessage) {
        BleLog.warn(tag, "接收MTU协商onRecv")
        // Passing null removes every pending message on innerHandler, so the 20-byte fallback
        // cannot fire after a real reply.
        innerHandler.removeCallbacksAndMessages(null)
        // The reply length plus 8, e.g. a totalLength of 236 gives 244.
        val mtu = data.totalLength + 8
        callback.onMtuChanged(mtu, 0)
        BleLog.debug(tag, "enqueueFront MtuNeogotiateCompleteAct")
        root.enqueueFront(
            false,
            MtuNegotiateCmd(root, bleManager, callback)
        )
        finish()
    }

}
