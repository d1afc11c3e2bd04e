/*
 * Receives the device that a scan matched and parsed.
 */
package ble.action.health

import com.elmetra.common.bean.accessory.ElmetraHealthDevice

interface HealthDeviceCallback {
    fun onDeviceParsed(device: ElmetraHealthDevice)
}
