package app.ble.search

import app.ble.search.FilterBleScanner.FilterCompat

/**
 * 具备基本搜索功能的扫描器
 */
interface BleScanner {

    /**
     * 开始搜索
     * @param filters 传入过滤对象
     * @param callback 回调
     */
    fun startSearch(filters: List<FilterCompat>, callback: ScanCallbackCompat): Boolean

    /**
     * 停止搜索某个callback（如果之前有添加过的话）
     *
     * @param callback 回调
     */
    fun stopSearch(callback: ScanCallbackCompat)

    /**
     * 开始搜索所有设备
     *
     * @param callback 回调
     */
    fun startAllSearch(callback: ScanCallbackCompat): Boolean
}
