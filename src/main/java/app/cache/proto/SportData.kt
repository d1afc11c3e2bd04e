package app.cache.proto

/**
 * One sample of a ride on an exercise bike: what the bike reports (total distance, cadence, heart
 * rate, the distance since its last report, calories) and what the app works out from it (speed,
 * distance, calories for the interval).
 */
class SportData {
    var totalDistance: Float = 0f
    var speed: Float = 0f
    var heartRate: Float = 0f
    var distance: Float = 0f
    var calories: Float = 0f
    var met: Float = 0f
    var speedIncrement: Float = 0f
    var distanceIncrement: Float = 0f
    var cadence: Float = 0f
}
