/*
 * Keeps one WatchBandConnectorProxy per product id, routes commands to it and fans its events out
 * to listeners. connect creates or reuses the per-id callback list and the proxy, and the proxy's
 * callback holds those same list objects, so listeners added or removed later are still honoured.
 * Each event is reposted to the main looper, and connection listeners hear a status change before
 * per-product listeners. Blank ids are ignored by every per-product method, and unknown ids turn
 * commands into no-ops and report DISCONNECTED.
 */
package app.ble2

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import app.ble.connector.ConnectionStatus
import app.ble.connector.TransferAction
import app.ble.connector.WatchBandConnectorCallback
import app.ble.connector.WatchBandConnectorProxy
import app.context2.ContextHolder
import app.device.config.sport.BaseSportRecord
import app.skip.AppPlatform
import app.sport.data.BleMessages
import java.util.concurrent.CopyOnWriteArrayList

object BleCenter {

    /**
     * Computed once, when the object is first used; only disconnect checks it.
     */
    val bleSupported = BluetoothAdapter.getDefaultAdapter() != null

    interface BleConnectionCallback {
        fun onConnectionStatusChange2(productId: String, connectionStatus: ConnectionStatus)
    }

    /**
     * Holds the live lists rather than copies, so later add and remove calls on BleCenter change
     * who receives this proxy's events.
     */
    class InnerWatchBandConnectorCallback(
        private val productId: String,
        private val connectorCallback: List<WatchBandConnectorCallback>,
        private val connectionCallback: List<BleConnectionCallback>
    ) :
        WatchBandConnectorCallback {

        /**
         * Every event below is posted through this handler, so listeners run on the main thread.
         */
        val handler = Handler(Looper.getMainLooper())
        override fun onConnectionStatusChange(status: ConnectionStatus) {
            handler.post {
                connectionCallback.forEach {
                    it.onConnectionStatusChange2(productId, status)
                }
                connectorCallback.forEach {
                    it.onConnectionStatusChange(status)
                }
            }
        }

        override fun onSensorData(data: BleMessages.MotionMatrix) {
            handler.post {
                connectorCallback.forEach {
                    it.onSensorData(data)
                }
            }
        }

        override fun onSportOrTrainingControlReq(control: TransferAction) {
            handler.post {
                connectorCallback.forEach {
                    it.onSportOrTrainingControlReq(control)
                }
            }
        }
    }

    /**
     * Entries are never removed in this object, so a proxy outlives its disconnect and is reused
     * by the next connect for the same id.
     */
    private val watchBandModules = HashMap<String, WatchBandConnectorProxy>()
    /**
     * CopyOnWriteArrayList lets the posted forEach loops iterate a snapshot while listeners are
     * added or removed.
     */
    private val watchBandCallbacks = HashMap<String, CopyOnWriteArrayList<WatchBandConnectorCallback>>()
    private val connectionCallbacks = CopyOnWriteArrayList<BleConnectionCallback>()

    fun removeWatchBandConnectorCallback(productId: String, callback: WatchBandConnectorCallback) {
        if (productId.isBlank()) {
            return
        }
        watchBandCallbacks[productId]?.apply {
            remove(callback)
        }
    }

    /**
     * An id with no proxy yet reports DISCONNECTED, the same as a blank id.
     */
    fun getConnectionStatus(productId: String):ConnectionStatus {
        if (productId.isBlank()) {
            return ConnectionStatus.DISCONNECTED
        }
        return watchBandModules[productId]?.connectionStatus ?: ConnectionStatus.DISCONNECTED
    }

    fun startSensorDataTrans(productId: String) {
        if (productId.isBlank()) {
            return
        }
        watchBandModules[productId]?.startSensorDataTrans()
    }

    fun stopSensorDataTrans(productId: String) {
        if (productId.isBlank()) {
            return
        }
        watchBandModules[productId]?.stopSensorDataTrans()
    }

    fun addWatchBandConnectorCallback(productId: String, callback: WatchBandConnectorCallback) {
        if (productId.isBlank()) {
            return
        }
        // The existing list is kept rather than replaced, because a proxy built by connect already
        // holds this exact instance and would not see a new one.
        val oldList = (watchBandCallbacks[productId] ?: CopyOnWriteArrayList())
        //去重
        if (oldList.contains(callback).not()) {
            oldList.add(callback)
        }
        watchBandCallbacks[productId] = oldList
    }

    fun removeConnectionCallback(callback: BleConnectionCallback) {
        connectionCallbacks.remove(callback)
    }

    fun disconnect(productId: String) {
        if (bleSupported.not() || productId.isBlank()) {
            return
        }
        // An id with no proxy also reads as DISCONNECTED, so nothing is called for it.
        if (getConnectionStatus(productId) != ConnectionStatus.DISCONNECTED) {
            watchBandModules[productId]?.disconnect()
        }
    }

    fun addConnectionCallback(callback: BleConnectionCallback) {
        //去重
        if (connectionCallbacks.contains(callback).not()) {
            connectionCallbacks.add(callback)
        }
    }

    fun connect(productId: String) {
        if (productId.isBlank()) {
            return
        }
        // Any status other than DISCONNECTED returns early, so repeated calls do not start a
        // second connect on the same proxy.
        if (getConnectionStatus(productId) != ConnectionStatus.DISCONNECTED) {
            return
        }
        val context = ContextHolder.getContext()
        // With no context nothing happens and no error is reported.
        if (context != null) {
            // The list is stored in the map before the proxy is built, so the map and the proxy's
            // callback share one instance.
            val callbackList = (watchBandCallbacks[productId] ?: CopyOnWriteArrayList<WatchBandConnectorCallback>().apply {
                watchBandCallbacks[productId] = this
            })
            (watchBandModules[productId] ?: WatchBandConnectorProxy(
                context,
                productId,
                InnerWatchBandConnectorCallback(
                    productId,
                    callbackList,
                    connectionCallbacks
                )
            ).apply { watchBandModules[productId] = this }).apply { connect() }
        }
    }

    fun setAppInfo(productId: String, appType: AppPlatform, userName: String) {
        if (productId.isBlank()) {
            return
        }
        watchBandModules[productId]?.apply {
            setAppInfo(appType, userName)
        }
    }

    fun touping(productId: String, data: BaseSportRecord) {
        if (productId.isBlank()) {
            return
        }
        watchBandModules[productId]?.touping(data)
    }
}
