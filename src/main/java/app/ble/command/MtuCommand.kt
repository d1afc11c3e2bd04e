/*
 * Runs an MTU probe with the scale. process sends frames sized by the current transmit MTU and,
 * two seconds later, sends them again rebuilt for mtu 47; a second two-second timer then waits for
 * a reply. A reply reports its first data byte through onMtuChanged2, and the timeout reports 20.
 * Both paths call finish.
 */
package app.ble.command

import android.os.Message
import app.ble.action.BleActionCallback
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.device.util.BleLog
import app.equip.protocol.FrameCodec
import app.util2.ByteUtils
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import java.nio.ByteOrder

/**
 *
 * 发射MTU协商
 */
class MtuCommand(root: BleTask, bleManager: BleManager, val connCallback: BleActionCallback)
    : SegmentAction(root, bleManager, null, 1, -122) {

    val START_MSG = 1
    val TIMEOUT_MSG = 2
    val mtu = 47

    override fun onMessage(msg: Message) {
        //通知写数据
        if (msg.what == START_MSG)
        {
            updateData(FrameCodec.buildMtuTest(mtu))
            //启动蓝牙写进程
            super.process()
            //启动超时延迟；
            innerHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, 2000L)
        }
        else if (msg.what == TIMEOUT_MSG)
        {
            // No reply came within two seconds of the 47-byte send, so 20 is reported as the
            // fallback value.
            connCallback.onMtuChanged2(20, 0)
            finish()
        }
    }

    /**
     * Frames are first built from the current bleManager.getTxMtu(). Two seconds later START_MSG rebuilds
     * them for mtu 47 and writes them.
     */
    override fun process() : Boolean {
        //重新编排发射数据
        updateData(FrameCodec.buildMtuTest(bleManager.getTxMtu()))
        //启动2秒后开始发射
        innerHandler.sendEmptyMessageDelayed(START_MSG, 2000L)
        return super.process()
    }

    override fun onRecv(message: ScaleMessage) {
        BleLog.debug(tag, "发射MTU协商onRecv")
        // Clears both START_MSG and TIMEOUT_MSG so a late timer cannot resend or report a second
        // result after this reply.
        innerHandler.removeCallbacksAndMessages(null)

        // Reads one byte at offset 0 as unsigned, so the result is in 0..255; a byte 0x2F gives
        // 47.
        val l = ByteUtils.bytesToIntUnsigned(message.data, 0, 1, ByteOrder.BIG_ENDIAN)
        connCallback.onMtuChanged2(l, 0)
        finish()
    }
}
