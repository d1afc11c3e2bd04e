/*
 * Opens a GATT connection to a device without starting service discovery, then follows
 * connection-state changes until it succeeds or runs out of retries. process opens the connection
 * and hands the new gatt to connCallback.onConnect. The platform then reports through
 * onConnectionStateChange, which either keeps that gatt or closes it and reconnects. The connect
 * path picks the transport-aware API by SDK level and uses reflection on levels 21 and 22. Results
 * go to connCallback.onConnectionResult, and the action finishes on success or once the retries
 * are used up.
 */
package app.ble.action

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import app.ble.base.BleAction
import app.ble.base.BleTask
import app.util2.Log2
import kotlin.jvm.JvmStatic

//连接远端设备，不开启服务发现
@TargetApi(18)
class ConnAction(
    var device: BluetoothDevice?,
    val auto: Boolean,
    val retryTimes: Int,
    var callback: BluetoothGattCallback,
    var context: Context,
    var connCallback: BleActionCallback,
    root: BleTask) : BleAction(root) {

    companion object {
        /**
         * Transport passed to every connect call; it is shared by all instances, so setting it
         * changes later connections everywhere.
         */
        @JvmStatic
        var transport = BluetoothDevice.TRANSPORT_LE
    }

    /**
     * Current client; it is replaced on each connect and closed before a reconnect.
     */
    var gatt: BluetoothGatt? = null

    /**
     * Reconnects made so far, compared against retryTimes.
     */
    private var retried = 0

    /**
     * On any reflection failure this falls back to normalConnectGatt, which below SDK 23 drops the
     * transport.
     */
    private fun reflectConnectGatt(context: Context, autoConnect: Boolean, callback: BluetoothGattCallback): BluetoothGatt? {
        try {
            val m = device!!.javaClass.getMethod("connectGatt", Context::class.java, Boolean::class.java, BluetoothGattCallback::class.java, Int::class.java)
            val o = m.invoke(device, context, autoConnect, callback, transport)
            return o as BluetoothGatt
        } catch (e: Exception) {
            e.printStackTrace()
            return normalConnectGatt(context, autoConnect, callback)
        }

    }

    private fun normalConnectGatt(context: Context, autoConnect: Boolean, callback: BluetoothGattCallback, transportType: Int = transport): BluetoothGatt? {
        if (Build.VERSION.SDK_INT >= 23) {
            return device!!.connectGatt(context, autoConnect, callback, transportType)
        } else {
            return device!!.connectGatt(context, autoConnect, callback)
        }
    }

    //连接，或重连
    private fun connect(context: Context, autoConnect: Boolean, callback: BluetoothGattCallback): BluetoothGatt? {
        Log2.verbose("ConnAction", "connect")
        gatt?.apply {
            Log2.verbose("ConnAction", "close pre gatt first")
            close()
        }
        gatt = null

        if (Build.VERSION.SDK_INT >= 23) {
            //可以指定连接方式
            return normalConnectGatt(context, autoConnect, callback, transport)
        } else if (Build.VERSION.SDK_INT >= 21) {
            //使用反射获取指定
            return reflectConnectGatt(context, autoConnect, callback)
        } else {
            //不指定连接方式
            return normalConnectGatt(context, autoConnect, callback)
        }
    }

    override fun process(): Boolean {
        Log2.verbose("ConnAction", "process")
        if (device == null) {
            Log2.debug("ConnAction", "device==null")

            // Status 0 and state 0 are GATT_SUCCESS and STATE_DISCONNECTED, so the device-less
            // case reaches the gatt callback as a disconnect.
            callback.onConnectionStateChange(null, 0, 0)

            return true
        }

        gatt = connect(context, auto, callback)

        connCallback.onConnect(gatt)

        return true
    }

    //连接或连接断开
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        Log2.verbose("ConnAction", "onConnectionStateChange")
        var connected = false
        // Only a successful status together with STATE_CONNECTED counts. Anything else closes the
        // current gatt and reconnects at once, up to retryTimes; then the action finishes.
        if (gatt != null && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            this.gatt = gatt
            connected = true
        } else {
            this.gatt?.close()
            // Post-increment: with retryTimes 2 the first two failures reconnect (0<2, 1<2), and
            // the third leaves gatt null.
            this.gatt = if (retried++ < retryTimes) connect(context, auto, callback) else null
        }

        // Reports the gatt that called back, not the replacement, so connected is false while a
        // reconnect is pending.
        connCallback.onConnectionResult(gatt, connected)
        // Otherwise the action stays active to receive the reconnect's state change.
        if (connected || this.gatt == null) finish()
        return true
    }


}
