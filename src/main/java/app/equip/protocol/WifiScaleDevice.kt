/*
 * Sets up a scale reached through one GATT service. initConnectInfo describes a write
 * characteristic and a notify characteristic, and getConnTask builds a WifiScaleConnection that
 * reads that description once. createDefaultHandler sends data that no queued step claims to
 * WifiScaleDefaultHandler. wifiLinked is reset after every connection result and decides whether
 * the next connection task starts with a device lookup.
 */
package app.equip.protocol

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import app.ble.base.BleGattCallback
import app.ble.base.BleTask
import app.ble.base.BaseTaskBleManager
import app.ble.base.BaseTaskBleManager.ConnectInfo
import app.ble.info.BleInfo
import app.ble.info.BleServiceInfo
import app.ble.info.CharacteristicInfo
import java.util.UUID

/**
 * WiFi 秤设备管理类
 * 管理 WiFi 秤设备的连接和通信
 */
class WifiScaleDevice(
    context: Context,
    val productId: String?,
    private val wifiScaleCallback: WifiScaleCallback
) : BaseTaskBleManager(context, wifiScaleCallback) {

    /**
     * True after a failed connection and false after a successful one. getConnTask copies the
     * value into each new WifiScaleConnection.
     */
    var wifiLinked = false  // WiFi 是否已关联

    init {
        // connectInfo must exist before getConnTask runs, because WifiScaleConnection
        // reads it in its constructor.
        initConnectInfo()
    }

    /**
     * 根据设备信息创建连接任务
     */
    override fun getConnTask(device: BluetoothDevice?): BleTask {
        // productId!! throws NullPointerException if the device was created with a null productId.
        return WifiScaleConnection(
            context, wifiScaleCallback, this, this,
            wifiLinked, productId!!, device
        )
    }

    /**
     * 创建默认的 GATT 数据回调
     */
    override fun createDefaultHandler(): BleGattCallback {
        // The cast assumes the base class's callback is the WifiScaleCallback given to this
        // constructor.
        return WifiScaleDefaultHandler(this, callback as WifiScaleCallback)
    }

    /**
     * 连接结果回调 (覆盖父类，添加 WiFi 关联状态处理)
     */
    override fun onConnectionResult(gatt: BluetoothGatt?, connected: Boolean) {
        super.onConnectionResult(gatt, connected)
        // Example: a result with connected = false sets wifiLinked to true, so the next
        // WifiScaleConnection queues HealthDeviceAction even when a device is supplied.
        wifiLinked = !connected
    }

    /**
     * 初始化设备配置
     */
    override fun initConnectInfo() {
        // 定义 UUID
        val serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val writeUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val notifyUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb")
        val descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // 配置服务信息
        val serviceInfo = BleServiceInfo(serviceUuid)
        val writeChar = CharacteristicInfo(serviceUuid, writeUuid, descriptorUuid, 1)
        val notifyChar = CharacteristicInfo(serviceUuid, notifyUuid, descriptorUuid, 1)

        // 设置服务
        serviceInfo.characteristics = listOf(writeChar)
        // WifiScaleConnection turns each pending characteristic into an EnableNotifyAction, so
        // only the notify characteristic gets notifications switched on.
        serviceInfo.pendingCharacteristics = listOf(notifyChar)

        // 创建连接信息
        var bleInfo = BleInfo(serviceInfo)
        // The stored tx MTU, 155 when none was saved, goes into the rssi field.
        // WifiScaleConnection passes that field to SetMtuAction.
        bleInfo.rssi = WifiScalePrefs.configuredTxMtu

        connectInfo = ConnectInfo(bleInfo)
    }
}
