/*
 * Runs BLE searches through the Lollipop BluetoothLeScanner and wraps each caller callback in a
 * CallbackWrapper kept in callbackMap, so stopSearch can find it again. startSearch turns
 * FilterCompat entries into platform ScanFilters, or falls back to startAllSearch for a full
 * search, and both paths use the same settings. The scanner field is fetched again from the
 * adapter on every start, and stopSearch uses the last one fetched. Wrappers convert platform
 * results with ScanResultConverter before passing them on.
 */
package app.ble.search

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.ParcelUuid
import app.ble.search.FilterBleScanner.FilterCompat
import app.util2.Log2
import java.util.concurrent.ConcurrentHashMap

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LolipopSearchImpl : BleScanner {
    override fun stopSearch(callback: ScanCallbackCompat) {
        Log2.verbose(TAG, "stopSearch, callback=$callback")
        // Without a default adapter there is no Bluetooth, so there is nothing to stop.
        if (bluetoothAdapter == null){
            return
        }
        val result = callbackMap.remove(callback)
        // The entry is removed even while the adapter is off, so the callback can be registered
        // again later.
        if (bluetoothAdapter.isEnabled && result != null) {
            scanner?.stopScan(result)
        }
    }

    override fun startAllSearch(callback: ScanCallbackCompat): Boolean {
        if (bluetoothAdapter == null){
            return false
        }
        var success = false

        if (bluetoothAdapter.isEnabled) {
            // A callback that is already registered leaves success false and is reported as
            // errorScanTimeout below.
            if (callbackMap[callback] == null) {
                val wrapper = CallbackWrapper(callback)
                // getBluetoothLeScanner returns null while Bluetooth is off, so a scan starts only
                // when a scanner comes back.
                scanner = bluetoothAdapter.bluetoothLeScanner
                scanner?.let {
                    Log2.verbose(TAG, "startSearch, before startScan, callback=$callback, no filter")
                    it.startScan(null, settings, wrapper)
                    // The wrapper is stored only after startScan returns, so a callback whose scan
                    // never began stays unregistered.
                    callbackMap[callback] = wrapper
                    success = true
                }

            }
        } else {
            callback.onScanFailed(ScanCallbackCompat.errorScanFailed)
            return false
        }
        // This is reached for a duplicate callback or a missing scanner, and both cases report
        // errorScanTimeout.
        if (!success) {
            callback.onScanFailed(ScanCallbackCompat.errorScanTimeout)
        }

        return success
    }

    private var scanner: BluetoothLeScanner? = null
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * From Android O the scan also takes extended advertisements and every supported PHY. Earlier
     * versions get low-latency mode only.
     */
    private val settings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ScanSettings.Builder()
            .setLegacy(false)
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED)
            .build()
    else ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
    private val callbackMap = ConcurrentHashMap<ScanCallbackCompat, ScanCallback>()

    class CallbackWrapper(val callback: ScanCallbackCompat) : ScanCallback() {
        // Batch results are forwarded one at a time through onScanResult with typeAll, so this
        // wrapper never calls the compat callback's onBatchScanResults.
        override fun onBatchScanResults(results: List<ScanResult>?) {
            results?.let {
                for (result in it) {
                    onScanResult(ScanSettings2.typeAll, result)
                }
            }

        }

        override fun onScanFailed(errorCode: Int) {
            Log2.debug(TAG, "onScanFailed, errorCode=$errorCode")
            callback.onScanFailed(errorCode)
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // Null results and results without a scan record are dropped here.
            ScanResultConverter.toCompat(result)?.let { callback.onScanResult(callbackType, it) }
        }
    }

    /**
     * Returns null when FilterConfig disables filtering, which makes startScan run unfiltered.
     * Otherwise each FilterCompat becomes one ScanFilter, and blank fields stay unset so they
     * match anything. Within one ScanFilter, every field that is set must match.
     */
    private fun buildScanFilters(filters:List<FilterCompat>): List<ScanFilter>? {
        if (FilterConfig.isFilterEnabled()) {
            return filters.map {
                val builder = ScanFilter.Builder()
                val mac = it.mac
                if (!mac.isNullOrEmpty()) {
                    // setDeviceAddress throws IllegalArgumentException unless the string is a
                    // valid full address.
                    builder.setDeviceAddress(mac)
                }
                val name = it.name
                if (!name.isNullOrEmpty()) {
                    builder.setDeviceName(name)
                }
                val uuid = it.uuid
                if (!uuid.isNullOrEmpty()) {
                    // ParcelUuid.fromString throws IllegalArgumentException on a malformed UUID
                    // string.
                    builder.setServiceUuid(ParcelUuid.fromString(uuid))
                }
                builder.build()
            }
        } else {
            return null
        }
    }

    override fun startSearch(filters:List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        if (bluetoothAdapter == null){
            return false
        }
        // When filters.isFullSearch() holds, the scan runs without any filters.
        if (filters.isFullSearch()) {
            return startAllSearch(callback)
        }
        var success = false

        if (bluetoothAdapter.isEnabled) {
            if (callbackMap[callback] == null) {
                val wrapper = CallbackWrapper(callback)
                scanner = bluetoothAdapter.bluetoothLeScanner
                scanner?.let {
                    Log2.verbose(TAG, "startSearch, before startScan, callback=$callback, filters=${filters.toString()}")
                    it.startScan(buildScanFilters(filters), settings, wrapper)
                    callbackMap[callback] = wrapper
                    success = true
                }

            }
        } else {
            callback.onScanFailed(ScanCallbackCompat.errorScanFailed)
            return false
        }
        // Failures are reported as in startAllSearch: a duplicate callback or no scanner gives
        // errorScanTimeout.
        if (!success) {
            callback.onScanFailed(ScanCallbackCompat.errorScanTimeout)
        }

        return success
    }

    companion object {
        const val TAG:String = "LolipopSearchImpl"
    }
}
