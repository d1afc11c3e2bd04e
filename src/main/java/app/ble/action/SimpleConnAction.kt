/*
 * Opens a GATT connection to one device as a BleAction step, queued through ConnSequenceManager,
 * which decides when the connection starts. process registers a BleLifecycle keyed by hashCode().
 * Its start and startAfter call connect, while stop and reset report failure and finish. connect
 * closes any earlier gatt, then chooses a path by API level: connectGatt with transport on M and
 * above, a reflective call on Lollipop, and the plain overload below that. onConnectionStateChange
 * reports the outcome to connCallback and ConnSequenceManager, then finishes.
 */
package app.ble.action

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import android.os.Build
import app.ble.base.BleAction
import app.ble.base.BleLifecycle
import app.ble.base.BleTask
import app.ble.base.ConnSequenceManager
import app.util2.Log2

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class SimpleConnAction(
    val device: BluetoothDevice,
    val auto: Boolean,
    val retryTimes: Int,
    var callback: BluetoothGattCallback,
    var context: Context,
    var connCallback: BleActionCallback,
    root: BleTask
) : BleAction(root) {

    companion object {
        /**
         * Shared by every instance and read at each connect, as connectGatt's default argument and
         * as the value passed by reflection.
         */
        @JvmField
        var transport = 2

        init {
            transport = 2
        }
    }

    /**
     * Holds the latest connection; connect closes and replaces it, and stop and reset report
     * whatever it holds.
     */
    var gatt: BluetoothGatt? = null

    // Calls the hidden connectGatt(Context, boolean, BluetoothGattCallback, int) overload by reflection
    private fun reflectConnectGatt(
        context: Context,
        auto: Boolean,
        callback: BluetoothGattCallback
    ): BluetoothGatt? {
        try {
            return device.javaClass.getMethod(
                "connectGatt",
                Context::class.java,
                Boolean::class.javaPrimitiveType,
                BluetoothGattCallback::class.java,
                Int::class.javaPrimitiveType
            ).invoke(device, context, auto, callback, transport) as BluetoothGatt
        } catch (e: Exception) {
            e.printStackTrace()
            // Any reflection failure, including a missing method or a null result failing the
            // cast, falls back to the overload without transport.
            return connectGatt(context, auto, callback)
        }
    }

    override fun process(): Boolean {
        Log2.verbose("ConnAction", "process")
        // hashCode() is the key that onConnResult later uses to identify this request; retryTimes
        // is handed to the manager.
        ConnSequenceManager.enqueueConnRequest(hashCode(), retryTimes, object : BleLifecycle {
            override fun start() {
                gatt = connect(context, auto, callback)
            }

            // Reports failure with the currently held gatt and finishes without calling
            // ConnSequenceManager.onConnResult.
            override fun stop() {
                Log2.verbose("ConnAction", "onConnCancelled")
                connCallback.onConnectionResult(gatt, false)
                finish()
            }

            override fun reset() {
                Log2.verbose("ConnAction", "onConnTimeout")
                connCallback.onConnectionResult(gatt, false)
                finish()
            }

            // delay is not read here.
            override fun startAfter(delay: Int) {
                gatt = connect(context, auto, callback)
            }
        })
        return true
    }

    private fun connect(
        context: Context,
        auto: Boolean,
        callback: BluetoothGattCallback
    ): BluetoothGatt? {
        Log2.verbose("ConnAction", "connect")
        // Closing first keeps a repeated start from leaving the previous connection open.
        gatt?.close()
        gatt = null
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> connectGatt(
                context,
                auto,
                callback,
                transport
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> reflectConnectGatt(
                context,
                auto,
                callback
            )
            else -> connectGatt(context, auto, callback)
        }
    }


    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        Log2.verbose("ConnAction", "onConnectionStateChange")
        val success: Boolean

        // Success needs all three conditions, so GATT_SUCCESS with STATE_DISCONNECTED still counts
        // as failure.
        if (gatt != null && BluetoothGatt.GATT_SUCCESS == status && BluetoothGatt.STATE_CONNECTED == newState) {
            this.gatt = gatt
            success = true
        } else {
            // On failure the stored gatt is closed, while the callback's gatt is still passed to
            // connCallback.
            this.gatt?.close()
            success = false
        }
        connCallback.onConnectionResult(gatt, success)
        ConnSequenceManager.onConnResult(hashCode(), success)
        finish()

        return true
    }

    private fun connectGatt(
        context: Context, auto: Boolean, callback: BluetoothGattCallback,
        transport: Int = SimpleConnAction.transport
    ): BluetoothGatt? {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> device.connectGatt(
                context,
                auto,
                callback, transport
            )
            else -> device.connectGatt(context, auto, callback)
        }
    }
}
