package app.equip.protocol

import app.ble.action.BleActionCallback
import app.ble.model.BodyMeasureData
import app.ble.model.UserInfo
import ble.scale.message.DeviceTime
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

/**
 * This extends BleActionCallback, so WifiScaleDevice can pass the same object as both the
 * connection callback and the command callback.
 */
interface WifiScaleCallback : BleActionCallback {
    fun onVersionReceived(version: String)
    fun onInfoReceived(info: BodyMeasureData)
    /**
     * WifiScaleConnection calls this after it has pointed ConnAction at the parsed device.
     */
    fun onDeviceBound(device: ElmetraHealthDevice)
    fun onReady()
    fun onProgressChanged(progress: Int)
    fun onCompleted()
    fun onItemsReceived(code: Int, items: List<UserInfo>)
    fun onSettingReceived(setting: Int)
    fun onCodeReceived(code: Int)
    fun onIndexReceived(index: Int)
    /**
     * status is a Float here, unlike the Int codes used by the other methods.
     */
    fun onWeightMeasured(status: Float, value: Float)
    fun onErrorReceived(errorCode: Int)
    fun onLevelChanged(level: Int)
    fun onRecordReceived(index: Int, data: DeviceTime)
    fun onModeChanged(mode: Int)
    fun onStatusChanged(status: Int)
    fun onFlagReceived(code: Int, flag: Boolean)
    fun onStringReceived(code: Int, value: String)
    fun onTypeReceived(userId: Int)
    fun onRangeReceived(min: Int, max: Int)
    fun onCountReceived(current: Int, total: Int)
    fun onWifiResult(iccid: String, model: String)
    fun onBoolValueReceived(code: Int, value: Boolean)
    fun onLabelReceived(code: Int, label: String)
    fun onNamedValueReceived(code: Int, name: String)
    fun onIntPairReceived(value1: Int, value2: Int)
    fun onStringPairReceived(value1: String, value2: String)
}
