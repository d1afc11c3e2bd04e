/*
 * Holds indoor sport totals for one product id; duplicate returns a shallow copy made by the data
 * class copy().
 */
package app.cache.proto

data class BleIndoorSportInfo(
        var productId: String,
        // 总步数
        var totalStep: Int,
        // 总距离
        var totalDistance: Float,
        // 总卡路里
        var totalCal: Float,
        // 总时长
        val totalTime: Int
) {
    fun duplicate(): BleIndoorSportInfo {
        return copy()
    }
}
