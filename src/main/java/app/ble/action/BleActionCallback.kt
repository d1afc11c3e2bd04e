/*
 * Callbacks that the connection actions use to report connect, discovery, notify and MTU outcomes
 * to their owner.
 */
package app.ble.action

import android.bluetooth.BluetoothGatt

interface BleActionCallback {

    fun onConnect(gatt: BluetoothGatt?)

    fun onConnectionResult(gatt: BluetoothGatt?, connected: Boolean)

    fun onServicesDiscovered2(status: Int)

    fun onNotifyResult(status: Int)

    fun onMtuChanged2(mtu: Int, status: Int)

}
