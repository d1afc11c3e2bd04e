/*
 * Handles messages the device sends unprompted, as well as connection changes. PacketAssembler
 * delivers each complete ScaleMessage to onPacketComplete, which routes it by its checksum value
 * to a parser or straight to a callback. User info is only logged, while the Wi-Fi version,
 * integer value, status, acknowledgement and measurement results go to callback, a var that can be
 * replaced. Each connection change becomes a success or failure result, and every failure also
 * triggers a disconnect.
 */
package app.equip.protocol

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import app.ble.base.BleManager
import app.util2.ByteUtils as ByteArrayUtils
import app.device.util.BleLog
import app.device.util.ByteQueue
import app.device.util.ByteUtils
import ble.action.segment.toActStatus
import ble.scale.message.ScaleMessage
import app.ble.model.BodyMeasureData
import app.ble.model.UserInfo
import app.util2.GattStatus
import java.nio.ByteOrder

/**
 * 默认处理类
 */
class WifiScaleDefaultHandler(bleManager: BleManager, var callback: WifiScaleCallback) :
    PacketAssembler(bleManager) {

    /**
     * Any checksum not listed falls through with no callback and no log.
     */
    override fun onPacketComplete(message: ScaleMessage) {
        when (message.checksum.toInt()) {
            -122 -> {
                handleWifiInfo(message)
            }
            -119 -> {
                // The whole data array is passed to bytesToIntBigEndian at once.
                callback.onIntValue(ByteUtils.bytesToIntBigEndian(message.data))
            }
            -113 -> {
                handleUserInfo(message)
            }
            -105 -> {
                callback.onActStatus(message.success.toActStatus())
            }
            11 -> {
                callback.onAck()
            }
            16 -> {
                handleMeasureData(message)
            }
        }
    }

    /**
     * Parses all of data as a single UserInfo, with no 43-byte split as in GetUserInfoCmd, and
     * only logs it.
     */
    private fun handleUserInfo(message: ScaleMessage) {
        if (message.data.isNotEmpty()) {
            val userInfo = UserInfo(message.data)
            BleLog.warn("WifiScaleDefaultHandler", "handleUserInfo, user=$userInfo")
        } else {
            BleLog.warn("WifiScaleDefaultHandler", "handleUserInfo, data is empty")
        }
    }

    private fun handleWifiInfo(message: ScaleMessage) {
        // Only a 4-byte payload is read; any other size is logged and no callback fires.
        if (message.data.isNotEmpty() && message.data.size == 4) {
            val hwMajor = ByteArrayUtils.bytesToIntUnsigned(
                message.data,
                0,
                1,
                ByteOrder.BIG_ENDIAN
            )
            val hwMinor = ByteArrayUtils.bytesToIntUnsigned(
                message.data,
                1,
                1,
                ByteOrder.BIG_ENDIAN
            )
            val swMajor = ByteArrayUtils.bytesToIntUnsigned(
                message.data,
                2,
                1,
                ByteOrder.BIG_ENDIAN
            )
            val swMinor = ByteArrayUtils.bytesToIntUnsigned(
                message.data,
                3,
                1,
                ByteOrder.BIG_ENDIAN
            )
            // Bytes 0 and 1 give the first string and bytes 2 and 3 the second, e.g. 01 00 02 05
            // gives "1.0" and "2.5".
            callback.onWifiVersion("$hwMajor.$hwMinor", "$swMajor.$swMinor")
            BleLog.warn("WifiScaleDefaultHandler", "handleWifiInfo, hw=$hwMajor.$hwMinor, sw=$swMajor.$swMinor")
        } else {
            BleLog.warn("WifiScaleDefaultHandler", "handleWifiInfo, data not right")
        }
    }

    private fun handleMeasureData(message: ScaleMessage) {
        val measureData = message.data.copyOf()
        val byteQueue = ByteQueue(*measureData)
        val measureResults = arrayListOf<BodyMeasureData>()
        // Records are 70 bytes and a remainder under 70 is dropped, e.g. 150 bytes give two
        // results.
        while (byteQueue.size >= 70) {
            val bytes = byteQueue.read(70)
            measureResults.add(BodyMeasureData(bytes))
        }
        BleLog.warn("WifiScaleDefaultHandler", "handleMeasureData, measureResults=$measureResults")
        when (measureResults.size) {
            // No full record, which includes any data shorter than 70 bytes, leads to
            // onMeasureFailed(0).
            0 -> callback.onMeasureFailed(0)
            1 -> callback.onMeasureResult(measureResults[0])
            else -> {
                // 取两项之和最小的结果
                var closest = measureResults[0]
                for ((index, measureResult) in measureResults.withIndex()) {
                    if (index != 0) {
                        BleLog.warn(
                            "WifiScaleDefaultHandler",
                            "handleMeasureData, closest:[${closest.skeletalMuscle}, ${closest.subcutaneousFat}], measureResult:[${measureResult.skeletalMuscle}, ${measureResult.subcutaneousFat}]"
                        )
                        // The strict less-than keeps the earlier record on a tie, e.g. sums of 30,
                        // 25 and 25 select the second record.
                        if ((measureResult.skeletalMuscle + measureResult.subcutaneousFat) < (closest.skeletalMuscle + closest.subcutaneousFat)) {
                            closest = measureResult
                        }
                    }
                }
                callback.onMeasureResult(closest)
            }
        }
    }


    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        BleLog.warn("WifiScaleDefaultHandler", "onConnectionStateChange, newstate=${GattStatus.stateToString(newState)}")
        // Any other outcome, including a normal disconnect with GATT_SUCCESS or a null gatt, calls
        // bleManager.disconnect() and reports false.
        if (gatt != null && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            callback.onConnectionResult(gatt, true)
        } else {
            bleManager.disconnect()
            callback.onConnectionResult(gatt, false)
        }
        return true
    }

}
