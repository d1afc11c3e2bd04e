package app.util

import com.elmetra.base.util.DateTimeHelper

/**
 * Shows a duration.
 */
object TimeFormatUtil {
    /** [millis] as "mm:ss" ("hh:mm:ss" from an hour on). */
    fun formatDuration(millis: Long): String = DateTimeHelper.getSportString(millis, false)
}
