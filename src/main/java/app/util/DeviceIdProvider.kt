package app.util

import app.context.AppContextHolder
import device.identity.DeviceConstants
import device.identity.DeviceIdStorage

/**
 * The device id that the device-identity report stored (empty before the first report).
 */
object DeviceIdProvider {
    fun deviceId(): String {
        return DeviceIdStorage.getInstance(AppContextHolder.appContext).getValue(DeviceConstants.DEVICE_ID_KEY) ?: ""
    }
}
