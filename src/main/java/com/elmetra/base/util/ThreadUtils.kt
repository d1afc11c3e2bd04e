package com.elmetra.base.util

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread after [delayMillis]. */
    fun postDelayed(delayMillis: Long = 500L, block: () -> Unit) {
        mainHandler.postDelayed(block, delayMillis)
    }
}
