/*
 * Runs BLE searches through the older BluetoothAdapter.startLeScan API and keeps one
 * LegacyFilterCallbackWrapper per caller callback in callbackMap. startSearch appends its filters
 * to one shared list and then goes through startAllSearch, so every running wrapper sees the
 * filters of all searches started so far. Each wrapper drops unnamed devices and applies the
 * filters itself before passing hits on. stopSearch stops the matching wrapper and clears the
 * shared filters once no wrapper remains.
 */
package app.ble.search

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.text.TextUtils
import app.ble.search.FilterBleScanner.FilterCompat
import app.device.util.StringUtils
import app.util2.Log2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@TargetApi(18)
class LegacySearchImpl : BleScanner {
    /**
     * Every wrapper holds this same list by reference. Being copy-on-write, it lets scan callbacks
     * iterate over a snapshot while filters are added or cleared.
     */
    private  val filters:MutableList<FilterCompat> = CopyOnWriteArrayList<FilterCompat>()
    override fun stopSearch(callback: ScanCallbackCompat) {
        Log2.error("paint", "stopSearch, callback=$callback, filters=$filters, callbackMap.size=${callbackMap.size}")
        // Only a registered callback has a wrapper to stop; an unknown callback is ignored here.
        callbackMap.remove(callback)?.let {
            Log2.error("paint", "stopLeScan, callback=$callback, filters=$filters, callbackMap.size=${callbackMap.size}")
            bluetoothAdapter.stopLeScan(it)
        }
        // The filters are shared by all running wrappers, so they are dropped only once none is left.
        if (callbackMap.isEmpty()) filters.clear()

    }

    override fun startAllSearch(callback: ScanCallbackCompat): Boolean {
        Log2.error("paint", "startSearch, callback=$callback, filters=$filters, callbackMap.size=${callbackMap.size}")
        if (bluetoothAdapter.isEnabled) {
            // A callback that is already scanning starts nothing new, but the call still returns
            // true.
            if (callbackMap[callback] == null) {
                val wrapper = LegacyFilterCallbackWrapper(filters, callback)
                callbackMap[callback] = wrapper
                Log2.error("paint", "startLeScan, callback=$callback, filters=$filters, callbackMap.size=${callbackMap.size}")
                bluetoothAdapter.startLeScan(wrapper)
            }
            return true
        } else {
            callback.onScanFailed(ScanCallbackCompat.errorScanFailed)
            return false
        }
    }

    override fun startSearch(filters:List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        // The filters are added even when the callback is already registered, and they also apply
        // to every wrapper already running.
        this.filters.addAll(filters)
        return startAllSearch(callback)
    }

    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val callbackMap = ConcurrentHashMap<ScanCallbackCompat, BluetoothAdapter.LeScanCallback>()

    internal class LegacyFilterCallbackWrapper(val filters:List<FilterCompat>, val callback: ScanCallbackCompat) : BluetoothAdapter.LeScanCallback {

        override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            // TextUtils.isEmpty treats a null name like an empty one, so nameless devices never
            // reach the callback.
            device.takeIf { !TextUtils.isEmpty(device.name) }?.let {
                if (filters.isFullSearchExceptUUID()) {
                    callback.onScanResult(ScanSettings2.typeAll, ScanResultCompat(it, scanRecord, rssi))
                } else {
                    var matchFilter = false
                    // Filters are OR-ed, so a device passes if any one filter matches, and a
                    // filter's uuid is not checked here. For example, a filter with a mac but no
                    // name compares only the address, while a filter with neither matches every
                    // named device. If this branch runs on an empty list, nothing is delivered.
                    filters.forEach {filter ->
                        filter.let {
                            val mac = it.mac
                            val name = it.name
                            if (!mac.isNullOrEmpty() && !name.isNullOrEmpty()) {
                                matchFilter = matchFilter || (StringUtils.startsWithIgnoreCase(it.mac, device.address) && it.name == device.name)
                            } else if (!mac.isNullOrEmpty()) {
                                matchFilter = matchFilter || (StringUtils.startsWithIgnoreCase(it.mac, device.address))
                            } else if (!name.isNullOrEmpty()) {
                                // This name comparison is exact and case-sensitive, unlike the
                                // address check.
                                matchFilter = matchFilter || (it.name == device.name)
                            } else {
                                matchFilter = true
                            }
                        }
                    }
                    if (matchFilter) {
                        callback.onScanResult(ScanSettings2.typeAll, ScanResultCompat(it, scanRecord, rssi))
                    }

                }

            }
        }
    }
}
