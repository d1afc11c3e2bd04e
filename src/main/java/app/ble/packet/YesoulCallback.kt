/*
 * Callback for a device's connection events and each parsed sport data frame.
 */
package app.ble.packet

import app.ble.action.BleActionCallback
import app.cache.proto.SportData
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

interface YesoulCallback : BleActionCallback {
    fun onDeviceConnected(device: ElmetraHealthDevice)
    fun onDataReceived(data: SportData)
}
