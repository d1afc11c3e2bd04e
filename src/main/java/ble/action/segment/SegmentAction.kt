/*
 * Sends a list of packets one at a time over BLE and reassembles a segmented reply. process()
 * writes the first packet; each successful write callback sends the next, and a failed write
 * disconnects. Once every packet is out, an optional timeout is armed on innerHandler.
 * Notifications whose bytes 1 and 2 match resMainCmd and resSubCmd are parsed with FrameCodec and
 * chained by sequenceId into message. When the last fragment arrives, onRecv gets the whole
 * message and the action finishes.
 */
package ble.action.segment

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Build
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.equip.protocol.FrameCodec
import ble.scale.message.ScaleMessage
import androidx.annotation.CallSuper

/**分包发送和分包接受的action，并且处理分包合包操作
 * @param resMainCmd 设备返回的mainCmd和subCmd
 * */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class SegmentAction(
    root: BleTask,
    val bleManager: BleManager,
    //分多少个包发送
    var data: List<ByteArray>?,
    val resMainCmd: Byte = 0x00,
    val resSubCmd: Byte = 0x00
) : BleAction(root) {

    protected val tag = this.javaClass.simpleName

    //重写这个方法,设置超时时间,毫秒单位
    open fun getTimeoutMillis(): Long {
        return 6000L
    }

    //超时后可能需要的操作
    open fun onTimeout() {
    }

    //是否是自动超时
    open fun isAutoTimeout(): Boolean {
        return true
    }

    //当前发送的包的下标
    private var curSendIndex: Int = 0

    var hasSendOver = false

    //发送完所有数据后执行的动作
    //一般情况下,发送完数据后就可以finish()这个action了
    @CallSuper
    internal open fun onSendOver() {
        "$this onSendOver"
    }

    //协议解析后的最底层解析出来的数据
    private lateinit var message: ScaleMessage

    //发送多包数据
    private fun sendNext() {
        // The local copy lets the nullable property smart-cast; a null list counts as already
        // sent.
        val data = data
        if (data == null) {
            onSendOver()
            finish()
            return
        }
        //只有数据集合size大于0，并且还有未发送的包，才继续发送
        if (data != null && data.size > 0 && curSendIndex < data.size) {
            bleManager.write(data[curSendIndex], 20)
            //修改发送数据索引
            curSendIndex++
        }
        //如果已经到最后一帧,那么调用onSendOver()方法
        if (curSendIndex >= data.size) {
            // hasSendOver guards the timer so it is armed only once, even though onSendOver runs
            // on every later call here.
            if (!hasSendOver) {
                hasSendOver = true
                if (isAutoTimeout()) {
                    innerHandler.postDelayed(timeoutRunnable, getTimeoutMillis())
                }
            }
            onSendOver()
        }
    }

    //设置定时器，超时后finish该Action
    private val timeoutRunnable = Runnable {
        "$this timeout after ${getTimeoutMillis()} ms"
        onTimeout()
        finish()
    }

    //覆写父类的process,并在方法中调用sendNext()
    override fun process(): Boolean {
        sendNext()
        return true
    }

    //下个Action没有执行，那么之前初始化的Action会在被执行时使用新的data执行
    //里面的ByteArray为报文
    protected fun updateData(data: List<ByteArray>?) {
        // Null keeps the current packets and index; a new list restarts sending from index 0.
        if (data != null) {
            curSendIndex = 0
            this.data = data
        }
    }

    //写入数据，判断status，失败则断开，成功则发送下一帧,它又会返回一个Boolean类型,表示这个Action是否被消费
    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            bleManager.disconnect()
        } else {
            sendNext()
        }
        return true
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ): Boolean {

        val result = characteristic?.value?.let {
            // Bytes 1 and 2 select frames meant for this action; others return false and are not
            // consumed.
            if (it[1] == resMainCmd && it[2] == resSubCmd) {
                //协议解析类调用,返回ScaleMessage类型
                val frame = FrameCodec.parse(it)
                if (frame != null) {
                    if (!this@SegmentAction::message.isInitialized) {
                        // Reassembly must begin at sequenceId 0; a stray later fragment is
                        // dropped.
                        if (frame.sequenceId == 0) {
                            message = frame
                            true
                        } else {
                            false
                        }
                    } else {
                        message.run {
                            // Each fragment must follow the last one: with message at sequenceId
                            // 1, frame 2 is appended and frame 3 rejected.
                            if (sequenceId == (frame.sequenceId - 1)) {
                                append(frame)
                            } else {
                                false
                            }
                        }
                    }.apply {
                        // This runs whatever the result, so completion is checked after every
                        // parsed frame.
                        if (this@SegmentAction::message.isInitialized && !message.hasNextPacket) {
                            // 分包结束
                            onRecv(message)
                            finish()
                        }
                    }
                } else {
                    false
                }
            } else {
                false
            }
        } ?: false
        // Any accepted frame cancels the timeout; it is re-armed while more fragments are due.
        if (result) {
            innerHandler.removeCallbacks(timeoutRunnable)
            // Arming also needs hasSendOver, so a reply arriving before the last write cannot
            // start the timer early.
            if (hasSendOver && isAutoTimeout() && this::message.isInitialized && message.hasNextPacket) {
                innerHandler.postDelayed(timeoutRunnable, getTimeoutMillis())
            }
        }
        return result
    }


    abstract fun onRecv(data: ScaleMessage)

    //操作结果转换为status,成功为0,失败为257
    protected fun Boolean.toActStatus() = if (this) {
        0
    } else {
        257
    }

}
