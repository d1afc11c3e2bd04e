/*
 * Mutable container for one training session's summary: counters, speeds, labels, training type,
 * time range and timed markers, defaulting to zero, empty or UNKNOWN.
 */
package app.cache.proto

import shoe.model.device.DeviceTime
import shoe.model.device.TimedMarker

class TrainSummary {
    var duration = 0
    var steps = 0
    var speed = 0f
    var calories = 0
    var heartRate = 0
    var cadence = 0
    var laps = 0
    var distance = 0f
    var maxSpeed = 0f
    var title = ""
    var note = ""
    var trainType: EquipTrainType = EquipTrainType.UNKNOWN
    /**
     * Both times default to the moment of construction, so endTime equals startTime until it is
     * assigned.
     */
    var startTime: DeviceTime = DeviceTime.now()
    var endTime: DeviceTime = DeviceTime.now()
    var samples: List<TimedMarker> = ArrayList()
}
