package app.context

import android.content.Context

/**
 * The application context and the channel (source) id, set once by the application's start.
 */
object AppContextHolder {
    @JvmStatic
    lateinit var appContext: Context

    @JvmStatic
    var sourceId: String = ""
}
