/*
 * Declares the listener through which the scale's connection steps, commands and default handler
 * report results to the app. Most results carry a status or code together with a value, and the
 * interface adds these methods to BleActionCallback's connection-level events.
 */
package app.equip.protocol

import app.ble.action.BleActionCallback
import app.ble.model.BodyMeasureData
import app.ble.model.UserInfo
import ble.scale.message.CBTime
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

interface WifiScaleCallback : BleActionCallback {
    fun onScaleVersion(version: String)
    fun onMeasureResult(info: BodyMeasureData)
    /**
     * WifiScaleConnection.onDeviceParsed calls this after it has pointed the pending connection at
     * the looked-up device's address.
     */
    fun onDeviceBound(device: ElmetraHealthDevice)
    fun onReady()
    fun onProgressChanged(progress: Int)
    fun onAck()
    fun onUserInfo(code: Int, items: List<UserInfo>)
    fun onBindAddress(status: Int)
    fun onSetTimeResult(status: Int)
    fun onTimestampResult(status: Int)
    /** Weight and body fat weight in kg. */
    fun onWeightData(weight: Float, fatWeight: Float)
    fun onMeasureFailed(errorCode: Int)
    fun onUserInfoResult(status: Int)
    fun onDeviceTime(status: Int, data: CBTime)
    fun onHardwareConfig(status: Int)
    fun onActStatus(status: Int)
    fun onFlagReceived(code: Int, flag: Boolean)
    fun onWifiName(code: Int, value: String)
    fun onIntValue(value: Int)
    /**
     * Reports the tx and rx values, the same pair that WifiScalePrefs can keep as configuredTxMtu
     * and configuredRxMtu.
     */
    fun onMtuNegotiated(txMtu: Int, rxMtu: Int)
    fun onMtuChanged(mtu: Int, status: Int)
    fun onWifiVersion(hardware: String, software: String)
    fun onBoolValueReceived(code: Int, value: Boolean)
    fun onDeviceName(code: Int, name: String)
    fun onWifiKey(code: Int, key: String)
    fun onWifiResult(status: Int, code: Int)
    fun onBleVersion(first: String, second: String)
}
