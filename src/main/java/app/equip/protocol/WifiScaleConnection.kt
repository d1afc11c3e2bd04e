/*
 * Builds the ordered queue of steps for one scale connection on the main looper. An optional
 * device lookup comes first, then connect, MTU setup, service discovery and enabling notifications
 * for each pending characteristic. After that the queue holds the post-connect commands:
 * timestamp, time, firmware, BLE and WiFi versions, and one of two MTU paths chosen by
 * WifiScalePrefs.mtuConfigured. A disconnect during any step after connecting cancels the whole
 * task, and a parsed device swaps the target of the connect step.
 */
package app.equip.protocol

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Looper
import app.ble.action.BleActionCallback
import app.ble.action.ConnAction
import app.ble.action.DiscoveryServiceAction
import app.ble.action.EnableNotifyAction
import app.ble.action.SetMtuAction
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.base.BaseTaskBleManager.ConnectInfo
import ble.action.health.HealthDeviceAction
import ble.action.health.HealthDeviceCallback
import app.ble.command.MtuCommand
import app.ble.command.MtuNegotiateCmd
import app.ble.command.MtuRequestCmd
import app.ble.command.GetBleVersionCmd
import app.ble.command.GetFirmwareVersionCmd
import app.ble.command.SendWifiVersionCmd
import app.ble.command.SetTimeCmd
import app.ble.command.SetTimestampCommand
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

/**
 * WiFi 秤连接管理类
 * 负责管理 WiFi 秤的连接、MTU 协商、服务发现、设备配置等
 */
open class WifiScaleConnection(
    context: Context,
    val wifiScaleCallback: WifiScaleCallback,
    connCallback: BleActionCallback,
    bleManager: BleManager,
    wifiLinked: Boolean,
    productId: String,
    var device: BluetoothDevice?
) : BleTask(Looper.getMainLooper(), bleManager), HealthDeviceCallback {

    /**
     * The context as passed to the constructor; it is mutable and separate from the one already
     * given to connectionHandler.
     */
    var context: Context = context
    /**
     * This is captured once at construction. A ConnectInfo later assigned by initConnectInfo does not
     * reach this task.
     */
    val connInfo: ConnectInfo = bleManager.getConnInfo()
    /**
     * Kept as a field so that onDeviceParsed can replace its device before the connect step runs.
     * It starts with the constructor's device, which may be null.
     */
    var connectionHandler: ConnAction = ConnAction(
        device, connInfo.flag, 0,
        bleManager.getGattCallback(), context, connCallback, this
    )

    init {
        val actions = mutableListOf<BleAction>()

        // 如果没有设备或 wifiLinked 为真，添加健康设备 Action
        if (device == null || wifiLinked) {
            // Queued ahead of connectionHandler. It receives this task as its
            // HealthDeviceCallback, so onDeviceParsed can supply the device address the connect
            // step will use.
            actions.add(
                HealthDeviceAction(
                    context, productId, this,
                    connCallback, bleManager, this
                )
            )
        }

        // 添加连接 Action
        actions.add(connectionHandler)

        // 添加 MTU 设置 Action
        actions.add(SetMtuAction(connInfo.bleInfo.rssi, this, bleManager, connCallback))

        // 添加服务发现 Action
        actions.add(DiscoveryServiceAction(this, bleManager, connCallback))

        // 添加通知使能 Action
        for (characteristicInfo in connInfo.bleInfo.serviceInfo.pendingCharacteristics) {
            // One step per pending characteristic. With WifiScaleDevice's setup this is exactly
            // one step, for the notify characteristic.
            actions.add(EnableNotifyAction(characteristicInfo, this, bleManager, connCallback))
        }

        // 添加业务层命令 - 连接后初始化
        actions.add(SetTimestampCommand(this, bleManager, wifiScaleCallback))
        actions.add(SetTimeCmd(this, bleManager, wifiScaleCallback, 0))
        actions.add(GetFirmwareVersionCmd(this, bleManager, wifiScaleCallback))
        actions.add(GetBleVersionCmd(this, bleManager, wifiScaleCallback))
        actions.add(SendWifiVersionCmd(this, bleManager, wifiScaleCallback))

        // MTU 配置命令
        if (WifiScalePrefs.mtuConfigured) {
            // Once a previous session has stored the MTU flag, a single negotiate command replaces
            // the two-step request path below.
            actions.add(MtuNegotiateCmd(this, bleManager, wifiScaleCallback))
        } else {
            // Reports to connCallback rather than wifiScaleCallback, unlike MtuRequestCmd after
            // it.
            actions.add(MtuCommand(this, bleManager, connCallback))
            actions.add(MtuRequestCmd(this, bleManager, wifiScaleCallback))
        }

        // 将所有 Action 加入队列
        enqueue(false, *actions.toTypedArray())
    }

    /**
     * 连接状态变化处理
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        // A disconnect while a post-connect step is current aborts the whole queue and consumes
        // the event by returning true. While the connect step is current, or nothing is running,
        // BleTask's own handling applies instead.
        return if (currentItem != null && currentItem !is ConnAction &&
            newState == BluetoothProfile.STATE_DISCONNECTED
        ) {
            // The manager is paused before this task is cancelled.
            bleManager.pauseTask()
            cancel()
            true
        } else {
            super.onConnectionStateChange(gatt, status, newState)
        }
    }

    /**
     * 设备信息解析回调
     */
    override fun onDeviceParsed(devices: ElmetraHealthDevice) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getRemoteDevice throws IllegalArgumentException if the parsed address is not a valid
        // Bluetooth address.
        val device = bluetoothAdapter.getRemoteDevice(devices.address)
        this.device = device
        // Without this line the connect step would still target the constructor's device, which
        // may be null.
        connectionHandler.device = device
        wifiScaleCallback.onDeviceBound(devices)
    }
}
