package app.ble.base

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/**
 * Takes the GATT events a task engine dispatches; each returns true when it consumed the event,
 * so an unconsumed one goes on to the manager's default handler.
 */
interface IBleHandler {
    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean = false
    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int): Boolean = false
    fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int): Boolean = false
    fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int): Boolean = false
    fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int): Boolean = false
    fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?): Boolean = false
    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int): Boolean = false
    /** The result of enabling notifications on a characteristic. */
    fun handleCharacteristic(characteristic: BluetoothGattCharacteristic?, status: Int): Boolean = false
}
