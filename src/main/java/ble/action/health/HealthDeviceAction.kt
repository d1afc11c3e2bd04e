/*
 * Scans for one health device matching productId and hands the parsed result to
 * HealthDeviceCallback. The scanner is built and configured once in init. process() then starts
 * the search, after which BleSearchManager calls back into this action. A match reports the device
 * and finishes. A failure or finish reports a null connection result to connCallback, releases
 * bleManager and asks root to consumeNext so the task queue moves on.
 */
package ble.action.health

import android.annotation.TargetApi
import android.content.Context
import app.ble.action.BleActionCallback
import app.ble.base.BleAction
import app.ble.base.BleManager
import app.ble.base.BleTask
import app.ble.search.BleSearchCallback
import app.ble.search.BleSearchManager
import ble.scan.resolve
import ble.scan.ProductIdFilter
import ble.scan.ScanSettings2
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

@TargetApi(18)
class HealthDeviceAction(
    val context: Context,
    val productId: String,
    val callback: HealthDeviceCallback,
    val connCallback: BleActionCallback,
    val bleManager: BleManager,
    root: BleTask
) : BleAction(root), BleSearchCallback<ElmetraHealthDevice> {
    private val scanner: BleSearchManager<ElmetraHealthDevice>

    init {
        scanner = BleSearchManager(context, ScanSettings2())
        scanner.setFilter(ProductIdFilter(productId))
        scanner.setMaxRetry(1)
        scanner.setTimeout(20000)
        scanner.setCallback(this)

    }

    override fun cancel() {
        super.cancel()
        scanner.stopSearch()
    }

    override fun process(): Boolean {
        // Filters are rebuilt from resolve(productId) on each start, alongside the ProductIdFilter
        // set in init.
        scanner.setFilters(mutableListOf(resolve(productId)))
        scanner.startSearch()

        return true
    }

    override fun onStart() {

    }

    override fun onMatch(parseResult: ElmetraHealthDevice, scanRecords: ByteArray): Boolean {
        callback.onDeviceParsed(parseResult)
        finish()
        return true
    }

    override fun onRetry(progress: Int) {

    }

    override fun onFail(errorCode: Int) {
        connCallback.onConnectionResult(null, false)
        bleManager.release()
        root.consumeNext()
    }

    override fun onStop() {


    }

    override fun onFinish() {
        connCallback.onConnectionResult(null, false)
        bleManager.release()
        root.consumeNext()

    }

}
