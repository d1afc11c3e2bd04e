/*
 * Declares a parser that turns a scanned device, its RSSI and its raw scan record into a result,
 * or null.
 */
package app.ble.search

import android.bluetooth.BluetoothDevice

/**
 * 解析扫描蓝牙的结果
 *
 */
interface ScanRecordParser <out T> {
    fun parse(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray): T?
}
