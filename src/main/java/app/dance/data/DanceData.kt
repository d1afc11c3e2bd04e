/*
 * Holds one dance action's start and end times, name and image, each mutable with zero or empty
 * defaults.
 */
package app.dance.data

data class DanceData(
    var start_time: Double = 0.0,
    var end_time: Double = 0.0,
    var action_name: String = "",
    var action_image: String = ""
) {
    override fun toString(): String {
        return "DanceData(start_time=$start_time, end_time=$end_time, action_name=$action_name, action_image=$action_image)"
    }
}
