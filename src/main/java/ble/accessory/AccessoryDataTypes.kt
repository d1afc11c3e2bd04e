package ble.accessory

/**
 * The data types (1 steps, 2 sleep, 3 heart rate, 5 sport, 7 rope, 8 temperature, 10 log) a
 * product type syncs. The per-model lists stand in ble.accessory's capability models, which are
 * not in the build yet; until then no type is synced.
 */
object AccessoryDataTypes {
    @JvmStatic
    fun getDataTypes(productType: Int): List<Int> = emptyList()
}
