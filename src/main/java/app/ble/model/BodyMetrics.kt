/*
 * Holds a description and five body measures stored as strings, each defaulting to "0.0".
 */
package app.ble.model

class BodyMetrics {
    var description: String = ""
    var bodyFat = "0.0"
    var bodyWater = "0.0"
    var boneMass = "0.0"
    var muscleMass = "0.0"
    var visceralFat = "0.0"
}
