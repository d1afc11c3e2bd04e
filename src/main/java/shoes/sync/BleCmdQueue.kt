/*
 * Sends commands one at a time, holding the rest until the device answers or a 3000 ms timeout
 * expires. Public methods only post messages to a main-looper handler, so cmdList and isSending
 * change on the main thread in message order. Each command leaves the list before sending, so a
 * timeout moves on without resending it.
 */
package shoes.sync

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.device.util.BleLog

// 指令发送队列工具
// 使用队列先把命令存起来，等收到手环响应后，再从队列中一条条发送命令
class BleCmdQueue(private val sendCallback: BleCmdQueueCallback) {
    companion object {
        @JvmStatic
        private val sendTimeoutMs = 3000L

        @JvmStatic
        private val msgEnqueue = 100

        @JvmStatic
        private val msgTimeout = 101

        @JvmStatic
        private val msgAck = 102

        @JvmStatic
        private val msgReset = 103

        fun getMsgEnqueue(): Int { return msgEnqueue }

        fun getMsgAck(): Int { return msgAck }

        fun getMsgReset(): Int { return msgReset }

        fun getMsgTimeout(): Int { return msgTimeout }

        fun getSendTimeoutMs(): Long { return sendTimeoutMs }
    }

    /**
     * Returning true marks every message as handled here.
     */
    private val handler =
        Handler(Looper.getMainLooper()) { msg ->
            handleMsg(msg)
            true
        }

    // 待发送的命令队列
    private val cmdList = ArrayList<ByteArray>()

    // 是否正在发送命令，等待命令响应中
    private var isSending = false

    private fun cancelSendTimeout() {
        handler.removeMessages(msgTimeout)
    }

    private fun handleSend() {
        if (isSending) {
            BleLog.debug("BleCmdQueue", "handleSend, but isSending")
            return
        }
        // 发送队列不为空，才能取命令发送
        if (cmdList.isNotEmpty()) {
            // Example: with A and B queued, A is sent here; its ack or timeout sends B, and the
            // next ack finds the list empty.
            val cmd = cmdList.removeAt(0)
            isSending = true
            sendCallback.sendCmd(cmd)

            // 启动超时定时器
            scheduleSendTimeout()
        } else {
            BleLog.debug("BleCmdQueue", "queue is empty")
        }
    }

    private fun handleSendTimeout() {
        isSending = false
        handleSend()
    }

    private fun scheduleSendTimeout() {
        // 只有一个超时定时器
        cancelSendTimeout()
        handler.sendEmptyMessageDelayed(msgTimeout, sendTimeoutMs)
    }

    private fun handleMsg(msg: Message) {
        BleLog.debug("BleCmdQueue", "handleMsg, w=${msg.what}")
        if (msg.what == msgEnqueue) {
            val cmd = msg.obj as ByteArray
            cmdList.add(cmd)
            handleSend()
        } else if (msg.what == msgTimeout) {
            handleSendTimeout()
        } else if (msg.what == msgAck) {
            cancelSendTimeout()
            isSending = false
            handleSend()
        } else if (msg.what == msgReset) {
            cancelSendTimeout()
            isSending = false
            // An enqueue posted after reset starts a fresh queue.
            cmdList.clear()
        }
    }

    // 收到手环响应，通过handler发一条消息
    fun onRecvCmd(cmd: ByteArray) {
        // The response bytes are ignored; any reply acknowledges the command in flight.
        handler.sendEmptyMessage(msgAck)
    }

    fun enqueueCmd(cmd: ByteArray) {
        handler.sendMessage(Message.obtain(handler, msgEnqueue, cmd))
    }

    // 清理所有待发送的命令
    fun reset() {
        handler.sendEmptyMessage(msgReset)
    }

}
