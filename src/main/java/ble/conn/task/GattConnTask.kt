/*
 * Builds the connection sequence for the set device in a fixed order: connect, set MTU, discover
 * services, then enable notifications. Every step shares this task, the manager and the callback.
 */
package ble.conn.task

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.ble.action.BleActionCallback
import app.ble.action.ConnAction
import app.ble.action.DiscoveryServiceAction
import app.ble.action.EnableNotifyAction
import app.ble.action.SetMtuAction
import app.ble.base.BleAction
import app.ble.base.BleManager

class GattConnTask(var context: Context, connCallback: BleActionCallback, bleManager: BleManager) : BaseConnTask(connCallback, bleManager) {
	override fun getConnActions(): List<BleAction> {
		var list = ArrayList<BleAction>()

		val device: BluetoothDevice? = this.device
		val connInfo = bleManager.getConnInfo()

		// With no device set the list stays empty, so execute queues nothing.
		if (device == null) {
			return list
		}

		list.add(ConnAction(
				device, connInfo.flag,
				0,
				bleManager.getGattCallback(),
				context,
				connCallback,
				this
		))

		list.add(SetMtuAction(connInfo.bleInfo.rssi, this, bleManager, connCallback))

		list.add(DiscoveryServiceAction(this, bleManager, connCallback))

		val charInfoList = connInfo.bleInfo.serviceInfo.pendingCharacteristics

		// One EnableNotifyAction is added for each pending characteristic; with none, discovery is
		// the last step.
		for (charInfo in charInfoList) {
			list.add(EnableNotifyAction(charInfo, this, bleManager, connCallback))
		}

		return list
	}
}
