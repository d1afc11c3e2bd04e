/*
 * Declares what BLE tasks and their actions call on the task engine: connecting and disconnecting,
 * managing the task queue (current task, pause, finish, release), the GATT setup steps (service
 * discovery, notifications, MTU, characteristic reads) and writes.
 */
package app.ble.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import app.ble.info.CharacteristicInfo
import java.util.UUID

/** What tasks and their actions ask of the task engine (BaseTaskBleManager). */
interface IBleManager {
    fun connect(device: BluetoothDevice?)
    fun disconnect()
    fun getGattCallback(): BluetoothGattCallback
    fun getConnInfo(): BaseTaskBleManager.ConnectInfo
    fun getCurrentTask(): BleTask?
    fun pauseTask()
    fun onTaskFinished(task: BleTask)
    fun discoverServices()
    fun enableNotify(characteristicInfo: CharacteristicInfo)
    fun requestMtu(mtu: Int)
    fun readChar(serviceUuid: UUID, charUuid: UUID)
    /**
     * The delay defaults to 0 ms when the caller omits it, and this default applies to every
     * implementer called through the interface.
     */
    fun write(bytes: ByteArray, delayMilis: Long = 0)
    /**
     * This overload names the service, the characteristic and the write type explicitly instead of
     * relying on the engine's own choice.
     */
    fun write(writeServiceUUID: UUID, characteristicID: UUID, bytes: ByteArray, writeType: Int, delayMilis: Long = 0)
    fun getTxMtu(): Int
    fun getRxMtu(): Int
    /** Closes the link and drops every task. */
    fun release()
}

/**
 * The same type under a second name, not a wrapper.
 */
typealias BleManager = IBleManager
