/*
 * Wraps a WatchBandConnector bound to a single productId and exposes connection, sync and settings
 * calls that mostly forward to it. connect hands the connector a device built from productId, and
 * a BLE search, filtered by that productId as an address, calls realConnect with the matched
 * device. The connection status is not stored: it is worked out from the connector and the search
 * manager on each read. Some commands call ensureConnection first, which only starts connecting
 * and does not wait for the link before the command is sent.
 */
package app.ble.connector

import android.content.Context
import app.ble.search.BleSearchCallback
import app.ble.search.BleSearchManager
import app.ble.search.ScanCallbackCompat
import app.context2.ContextHolder
import accessory.sync.RangeHolder
import app.device.config.sport.BaseSportRecord
import app.device.util.BleLog
import app.skip.AppPlatform
import ble.scan.ScanSettings2
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

class WatchBandConnectorProxy(context: Context, val productId: String, val callback: WatchBandConnectorCallback) {
    companion object {
        const val TAG = "WatchBandConnectorProxy"
    }

    private val device = ElmetraHealthDevice(productId)
    private val connector = WatchBandConnector(context, productId, RangeHolder.getMaximum(), callback)

    /**
     * A match connects to the scanned device; onFinish goes through onFail, so a search that ends
     * this way reports DISCONNECTED with ERROR_UNKNOWN.
     */
    private val searchCallback = object : BleSearchCallback<ElmetraHealthDevice> {
        override fun onMatch(parseResult: ElmetraHealthDevice, scanRecords: ByteArray): Boolean {
            realConnect(parseResult)
            return true
        }

        override fun onFail(reason: Int) {
            BleLog.warn(TAG, "onSearchFailed, reason=$reason")
            callback.onConnectionStatusChange(ConnectionStatus.DISCONNECTED)
        }

        override fun onFinish() {
            onFail(ScanCallbackCompat.ERROR_UNKNOWN)
        }
    }

    /**
     * Limits the search to results matching productId as an address, with at most one retry.
     */
    private val searchManager = BleSearchManager<ElmetraHealthDevice>(ContextHolder.getContext(), ScanSettings2()).apply {
        setCallback(this@WatchBandConnectorProxy.searchCallback)
        addAddressFilter(this@WatchBandConnectorProxy.productId)
        setMaxRetry(1)
    }

    /**
     * Checked in order: an established link counts as CONNECTED even while a search runs, and a
     * running search or connector.canOperate() counts as CONNECTING.
     */
    val connectionStatus: ConnectionStatus
        get() = when {
            connector.isConnected -> ConnectionStatus.CONNECTED
            searchManager.isSearching || connector.canOperate() -> ConnectionStatus.CONNECTING
            else -> ConnectionStatus.DISCONNECTED
        }

    private fun ensureConnection() {
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            connect()
        }
    }

    fun bindDevice() {
        connector.bind(device)
    }

    fun checkAGPS() {
        connector.getAGPS()
    }

    /**
     * Does nothing except log unless the status is DISCONNECTED, and reports CONNECTING right
     * after the connect call is issued.
     */
    fun connect() {
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            realConnect(device)
            callback.onConnectionStatusChange(ConnectionStatus.CONNECTING)
        } else {
            BleLog.warn(TAG, "connect, but status is $connectionStatus")
        }
    }

    fun disconnect() {
        // The search is stopped first, so a later match cannot call realConnect again after the
        // connector stops.
        searchManager.stopSearch()
        connector.stop()
    }

    fun getBattery() {
        connector.getBattery()
    }

    /**
     * Despite its name, this sends connector.syncData for the device; syncData below sends
     * startMeasure.
     */
    fun getDeviceInfo() {
        connector.syncData(device)
    }

    fun getTime() {
        connector.getTime()
    }

    fun syncData() {
        connector.startMeasure(device)
    }

    /**
     * The start and stop calls differ only in the first argument passed to getSensorData.
     */
    fun startSensorDataTrans() {
        ensureConnection()
        connector.getSensorData(0, 50)
    }

    fun stopSensorDataTrans() {
        ensureConnection()
        connector.getSensorData(1, 50)
    }

    fun syncSettings() {
        connector.applySettings(device)
    }

    private fun realConnect(exactDevice: ElmetraHealthDevice) {
        connector.connect(exactDevice)
    }

    fun debugConnectImpl(): WatchBandConnector {
        return connector
    }

    fun setTime(timeMs: Long) {
        connector.setTime(timeMs)
    }

    fun setAppInfo(appType: AppPlatform, userName: String) {
        ensureConnection()
        connector.setAppInfo(appType, userName)
    }

    /**
     * Passes the sport record to connector.onResult once a connection attempt has been started if
     * needed.
     */
    fun touping(data: BaseSportRecord) {
        ensureConnection()
        connector.onResult(data)
    }
}
