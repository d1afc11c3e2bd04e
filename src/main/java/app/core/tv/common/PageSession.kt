package app.core.tv.common

import android.os.SystemClock

/**
 * How long a page stays open: begin() when it shows, end() when it closes (the time it was open, in ms).
 */
class PageSession private constructor() {
    companion object {
        val instance: PageSession by lazy { PageSession() }
    }

    private var beginTime = 0L

    fun begin() {
        beginTime = SystemClock.elapsedRealtime()
    }

    fun end(): Long = SystemClock.elapsedRealtime() - beginTime
}
