/*
 * Connects to a device by MAC address and forwards its running/walking readings and connection
 * state to an RscConnectorCallback. connect stores the device and posts a bind message to the
 * main-looper handler that initialize builds; that handler sets CONNECTING and passes the
 * BluetoothDevice to RscDeviceSyncManager.startDevice2. The sync manager reports back through the
 * WriteCallback methods, and stop drops any pending bind and releases it.
 */
package app.ble.connector

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.device.util.BleLog
import app.device.util.MacFormatter
import com.elmetra.common.bean.accessory.ElmetraHealthDevice
import device.connector.AbstractDeviceConnector
import device.protocol.WriteCallback
import shoes.sync.RscDeviceSyncManager

/**
 * 描述:跑姿能效相关数据
 */

internal class RscConnector(context: Context, productId: String, callback: RscConnectorCallback) : AbstractDeviceConnector(context), WriteCallback {

    var productId: String = productId
    private val callback: RscConnectorCallback = callback

    fun getCallback(): RscConnectorCallback{
        return callback
    }
    /**
     * Starts from the converted productId; connect overwrites it with device.address before the
     * bind message reads it.
     */
    private var macAddr = MacFormatter.convertToMac(productId)
    private val syncManager: RscDeviceSyncManager

    init {
        syncManager = RscDeviceSyncManager(context,this)
    }

    /**
     * The setter notifies only on a real change, so repeated CONNECTED from onUpdate and
     * onWriteInt gives one notification; the initial value bypasses the setter.
     */
    private var curConnectionStatus = ConnectionStatus.DISCONNECTED
        set(value) {
            if (value != field) {
                field = value
                callback.onConnectionStatusChange(field)
            }
        }

    override fun initialize() {
        // connect and stop both use this handler, so initialize must run before either.
        messageHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // 61937: 开始绑定设备
                if (msg.what == 61937) {
                    curConnectionStatus = ConnectionStatus.CONNECTING
                    val device: BluetoothDevice =
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddr)
                    syncManager.startDevice2(device)
                }
            }
        }
    }

    override fun stop() {
        // Removes a bind queued by connect but not yet handled, so it cannot start the sync
        // manager after release.
        messageHandler.removeMessages(61937)
        syncManager.release()
        syncManager.getBleManager().close()
    }

    override fun release() {
    }


    override fun syncData(device: ElmetraHealthDevice?) {
    }

    override fun sendParams(device: ElmetraHealthDevice?, params: IntArray?) {
    }

    override fun requestParams(device: ElmetraHealthDevice?, params: IntArray?) {
    }

    override fun bind(device: ElmetraHealthDevice?) {
    }

    override fun onUpdate() {
        curConnectionStatus = ConnectionStatus.CONNECTED
    }

    override fun startMeasure(device: ElmetraHealthDevice?) {
    }

    override fun cancelPairing(device: ElmetraHealthDevice?) {
    }

    override fun onFlagChanged(flag: Boolean) {
    }

    override fun onStateChanged(state: Boolean) {
    }

    override fun connect(device: ElmetraHealthDevice?) {
        BleLog.debug("WatchBandConnector", "startBindDevice(): ")
        // A null or already connected device leaves every field untouched.
        if (device == null ||isConnected()) {
            return
        }
        this.device = device
        productId = device.id
        macAddr = device.address
        // Without an adapter the status becomes DISCONNECTED; otherwise CONNECTING is set only
        // once the handler processes the message.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            curConnectionStatus = ConnectionStatus.DISCONNECTED
        } else {
            messageHandler.sendEmptyMessage(61937)
        }
    }

    override fun start() {
    }

    override fun pair(device: ElmetraHealthDevice?, content: String?) {
    }

    /**
     * key is ignored; 0 gives DISCONNECTED and any other value, e.g. 1, gives CONNECTED.
     */
    override fun onWriteInt(key: Int, value: Int) {
        if (value == 0){
            curConnectionStatus = ConnectionStatus.DISCONNECTED
        }else{
            curConnectionStatus = ConnectionStatus.CONNECTED
        }
    }


    override fun onWriteBatch(running: Boolean, speed: Float, cadence: Int, strideLength: Int?, totalDistance: Long?) {
        BleLog.debug("BaseDeviceConnector", "onRSCMeasurementReceived, running=" + (if (running) "跑步" else "走路") + ", speed=" + speed + ", cadence=" + cadence + ", strideLength=" + strideLength + ", totalDistance=" + totalDistance)
        // Posting delivers readings to the callback on the main thread whatever thread reports
        // them.
        messageHandler.post {
            getCallback().onWriteBatch(running, speed, cadence, strideLength, totalDistance)
        }
    }


    override fun onWriteFloat(type: Int, value: Float) {
        messageHandler.post {
            getCallback().onWriteFloat(type, value)
        }
    }

}
