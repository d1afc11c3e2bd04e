/*
 * Base for connection tasks on the main looper: a subclass builds an ordered list of BleAction
 * steps for device, and execute puts them at the front of the queue.
 */
package ble.conn.task

import android.bluetooth.BluetoothDevice
import android.os.Looper
import app.ble.action.BleActionCallback
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.util2.Log2

abstract  class BaseConnTask (val connCallback: BleActionCallback, bleManager: BleManager) : BleTask(Looper.getMainLooper(), bleManager) {
	/**
	 * 待连接的设备
	 */
	var device: BluetoothDevice? = null

	/**
	 * The default returns an empty list, so execute then queues nothing.
	 */
	open fun getConnActions(): List<BleAction> {
		Log2.debug("BaseConnTask", "child BaseConnTask should override getConnActions!")
		return ArrayList()
	}

	fun execute() {
		enqueueFront(false, *getConnActions().toTypedArray())
	}
}
