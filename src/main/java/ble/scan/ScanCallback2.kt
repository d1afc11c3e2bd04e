/*
 * Receives found devices and per-product scan status codes.
 */
package ble.scan

import com.elmetra.common.bean.accessory.ElmetraHealthDevice

interface ScanCallback2 {
    fun onDeviceFound(device: ElmetraHealthDevice)
    fun onStatusChanged(productId:String,status:Int)
}
