package ble.scan

import app.ble.search.BleSearchCallback
import app.ble.search.BleSearchManager
import app.ble.search.ScanCallbackCompat
import app.context2.ContextHolder
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

/**
 * 内部扫描器
 */
internal class ProductScanner(val productId:String,val callbacks:MutableList<ScanCallback2>):BleSearchCallback<ElmetraHealthDevice>{

    private val scanner = BleSearchManager<ElmetraHealthDevice>(ContextHolder.getContext(),ScanSettings2())

    init {
        scanner.setCallback(this)
        // The search looks for this product only (by the MAC its id carries, or its type's code).
        scanner.setFilters(mutableListOf(resolve(productId)))
        // Caps the search manager's retries at one.
        scanner.setMaxRetry(1)
    }
    override fun onMatch(parseResult: ElmetraHealthDevice, scanRecords: ByteArray): Boolean {

        //通知设备回调
        callbacks.forEach {
            it.onDeviceFound(parseResult)
        }
        // Every parsed device goes to all callbacks, and true is returned for each result.
        return true
    }

    override fun onFail(status: Int) {
        super.onFail(status)
    }

    override fun onMaxRetryReached() {
        super.onMaxRetryReached()
    }

    override fun onFinish() {
        super.onFinish()
    }

    /**
     * 状态发生变化
     */
    override fun onStatusChanged(status: Int) {
        callbacks.forEach {
            it.onStatusChanged(productId,status)
        }
    }

    /**
     * 定位服务被关闭
     */
    override fun onLocationDisabled() {
        callbacks.forEach {
            // Location being off is reported through the normal status path as ERROR_LOCATION_OFF.
            it.onStatusChanged(productId,ScanCallbackCompat.ERROR_LOCATION_OFF)
        }
    }


    /**
     * 启动扫描
     */
    fun start(){
        // The search manager ignores a start while a search runs, so registrations for one product
        // share a single search. It decides on its own thread, in the order the calls were made.
        scanner.startSearch()
    }

    /**
     * 停止扫描
     */
    fun stop(){
        // Calling stop while idle does nothing.
        scanner.stopSearch()
    }
}
