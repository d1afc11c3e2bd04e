/*
 * Runs queued BLE actions one at a time on a looper and routes GATT callbacks to the action
 * currently running. An action reports completion through onActionFinished, which posts a message
 * to the handler. On the looper thread the handler clears the current item, then either consumes
 * the next queued action or finishes the task. Finishing clears the queue and tells the manager
 * the task is done. Cancel marks the current and all queued actions cancelled before finishing.
 */
package app.ble.base

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import android.os.Looper

open class BleTask(looper: Looper, val bleManager: IBleManager) : SerialQueue<BleAction>(looper),
    IBleHandler {

    private val TAG = javaClass.simpleName
    private val EV_ON_ACTION_FINISH = 99
    /**
     * The callback returns true for every message, so messages whose what is not
     * EV_ON_ACTION_FINISH are consumed without any effect.
     */
    private val handler = Handler(looper) {
        if (it.what == EV_ON_ACTION_FINISH) {
            onActionFinishedInternal(it.obj as BleAction)
        }
        true
    }

    // Hands the finished action over to the handler's looper thread
    fun onActionFinished(action: BleAction) {
        // The completion is handled through the message queue, so an action calling this from
        // inside its own callback returns before the next action starts.
        handler.sendMessage(handler.obtainMessage(EV_ON_ACTION_FINISH, action))
    }

    private fun onActionFinishedInternal(action: BleAction) {
        // Ignore actions that are no longer the current one
        if (action != currentItem) return
        // The current item is cleared before consuming, so that hasFinish sees no running action
        // and the next item can become current.
        currentItem = null
        if (!isEmpty()) {
            forceConsume()
        } else {
            finish()
        }
    }

    /** Runs the task: its actions are consumed one after another. */
    fun start() = triggerConsume()

    fun cancel() {
        currentItem?.cancel()
        foreach { item -> item.cancel() }
        // Because finish clears the queue, the cancelled queued actions are dropped rather than
        // reaching handleNext.
        finish()
    }

    fun finish() {
        clear()
        bleManager.onTaskFinished(this)
    }

    fun hasFinish(): Boolean {
        return isEmpty() && currentItem == null
    }

    override fun handleNext(next: BleAction): Boolean {
        // A cancelled action is never processed; consumption moves straight on to the following
        // item.
        if (next.cancelled) {
            triggerConsume()
            return true
        }
        return next.process()
    }

    // Forwards a GATT callback to the current action unless it was cancelled
    private fun tryDispatch(block: (BleAction) -> Boolean): Boolean {
        // Gives false when there is no current action, when it is cancelled, or when its own
        // handler returns false, for example for a callback that arrives after cancel().
        return currentItem?.takeIf { !it.cancelled }?.let(block) ?: false
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        return tryDispatch { it.onConnectionStateChange(gatt, status, newState) }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int): Boolean {
        return tryDispatch { it.onServicesDiscovered(gatt, status) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int): Boolean {
        return tryDispatch { it.onMtuChanged(gatt, mtu, status) }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        return tryDispatch { it.onCharacteristicRead(gatt, characteristic, status) }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ): Boolean {
        return tryDispatch { it.onCharacteristicWrite(gatt, characteristic, status) }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?
    ): Boolean {
        return tryDispatch { it.onCharacteristicChanged(gatt, characteristic) }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int
    ): Boolean {
        return tryDispatch { it.onDescriptorWrite(gatt, descriptor, status) }
    }

}
