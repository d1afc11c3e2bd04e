package ble.accessory

import app.device.core.accessory.AccessoryRegistry

/**
 * The data types (1 steps, 2 sleep, 3 heart rate, 5 sport, 7 rope, 8 temperature, 10 log) that a
 * product type syncs: those of its registered device model; none for a type without one.
 */
object AccessoryDataTypes {
    @JvmStatic
    fun getDataTypes(productType: Int): List<Int> =
        AccessoryRegistry.registry.getDevice(productType)?.supportedTypes ?: emptyList()
}
