/*
 * Turns MAC, name or UUID filters into FilterCompat values and passes them to a shared
 * BleScannerPool. Before handing them on, it drops any filter with a non-empty MAC that
 * BluetoothAdapter rejects. FilterCompat also decides whether a filter is unrestricted and whether
 * one filter covers another. Stopping goes to the same pool, keyed by the callback.
 */
package app.ble.search

import android.bluetooth.BluetoothAdapter

/**
 * 特定设备的搜索
 */
object FilterBleScanner {

    /**
     * 搜索过滤对象<br>
     *     如果mac、name、uuid都为空，则是对系统蓝牙进行全搜索
     *
     * @param mac 蓝牙mac地址
     * @param name 蓝牙名称
     * @param uuid 蓝牙UUID
     */
    data class FilterCompat(val mac: String?, val name: String?, val uuid: String?) {

        /**
         * This is a two-field form with no UUID, used by the ofMac and ofName factories.
         */
        constructor(mac: String?, name: String?) : this(mac, name, null)

        companion object {
            fun ofMac(mac: String?): FilterCompat {
                return FilterCompat(mac, null)
            }

            fun ofName(name: String?): FilterCompat {
                return FilterCompat(null, name)
            }

            fun ofUuid(uuid: String?): FilterCompat {
                return FilterCompat(null, null, uuid)
            }
        }

        /**是否是搜索系统的全部设备*/
        fun isFullSearch(): Boolean {
            // Null and "" count the same, so FilterCompat("", null, "") is a full search.
            return mac.isNullOrEmpty() && name.isNullOrEmpty() && uuid.isNullOrEmpty()
        }

        //是否是搜索系统除UUID之外的所有设备
        fun isFullSearchExceptUUID(): Boolean {
            // A filter with only a UUID set still counts here, because uuid is not checked.
            return mac.isNullOrEmpty() && name.isNullOrEmpty()
        }

        /**
         * 是否包含了对应的搜索对象
         * @param cmp 待比较的FilterCompat
         * @return true包含，false不包含
         */
        fun contain(cmp: FilterCompat): Boolean {
            //cmp是全搜索，但是自己不是全搜索
            if (cmp.isFullSearch() && !isFullSearch()) {
                // Empty or null fields in cmp act as wildcards. So a full-search cmp would match
                // anything, and this early return keeps it from being covered by a narrower
                // filter.
                return false
            }

            // For example, this=(mac A, name N) contains ofMac(A), but not ofName(M) or ofMac(B).
            if (!cmp.mac.isNullOrEmpty() && cmp.mac != mac) {
                return false
            }
            if (!cmp.name.isNullOrEmpty() && cmp.name != name) {
                return false
            }
            if (!cmp.uuid.isNullOrEmpty() && cmp.uuid != uuid) {
                return false
            }
            return true
        }

        //哈希值按字段计算，与equals一致
        override fun hashCode(): Int {
            // Hashing the three fields in order keeps equal filters in the same hash bucket.
            return listOf(mac, name, uuid).hashCode()
        }
    }

    /**
     * All searches started through this object share one pool.
     */
    private val scannerPool = BleScannerPool()

    /**
     * 开始搜索MAC
     * @param macList 为空，不进行搜索
     * @param callback 搜索回调接口
     */
    fun startMacSearch(macList: List<String>, callback: ScanCallbackCompat): Boolean {
        // An empty list starts nothing and returns false without touching the callback.
        if (macList.isNotEmpty()) {
            val newList = macList.map { FilterCompat.ofMac(it) }
            return startSearch(newList, callback)
        }
        return false
    }

    /**
     * 开始搜索蓝牙名称
     * @param nameList 为空，不进行搜索
     * @param callback 搜索回调接口
     */
    fun startNameSearch(nameList: List<String>, callback: ScanCallbackCompat): Boolean {
        if (nameList.isNotEmpty()) {
            val newList = nameList.map { FilterCompat.ofName(it) }
            return startSearch(newList, callback)
        }
        return false
    }

    /**
     * 开始搜索
     * @param filters 搜索过滤对象，会自动进行有效判断；如果无法获取到有效的搜索过滤对象（即无法进行搜索），则回调失败
     * @param callback 搜索回调接口
     */
    fun startSearch(filters: List<FilterCompat>, callback: ScanCallbackCompat): Boolean {
        // Filters with an empty or null MAC pass unchecked. Only a non-empty MAC has to pass
        // BluetoothAdapter.checkBluetoothAddress.
        val validList = filters.filter {
            //对应的MAC地址为空，或者MAC地址是有效的
            it.mac.isNullOrEmpty() || BluetoothAdapter.checkBluetoothAddress(it.mac)
        }

        if (validList.isEmpty()) {
            // If every filter was dropped, the failure is reported through the callback and the
            // method still returns true.
            callback.onScanFailed(ScanCallbackCompat.errorBluetoothOff)
            return true
        }

        // The pool's result is returned as it is.
        return scannerPool.startSearch(validList, callback)
    }

    /**
     * 停止搜索结束
     * @param callback 回调接口
     */
    fun stopSearch(callback: ScanCallbackCompat) {
        scannerPool.stopSearch(callback)
    }

    private fun checkIsFullSearch(filters: List<FilterCompat>): Boolean {
        return filters.any { it.isFullSearch() }
    }

}
