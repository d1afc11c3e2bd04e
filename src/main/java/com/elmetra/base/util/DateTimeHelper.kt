package com.elmetra.base.util

/**
 * Shows a sport's duration.
 */
object DateTimeHelper {
    /** [millis] as "mm:ss", or "hh:mm:ss" with [showHour] (or from an hour on). */
    fun getSportString(millis: Long, showHour: Boolean): String {
        val seconds = millis.coerceAtLeast(0) / 1000
        val hours = seconds / 3600
        return if (showHour || hours > 0) {
            String.format("%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60)
        } else {
            String.format("%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
