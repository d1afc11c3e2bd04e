/*
 * Reports whether the active network is available, and answers false when there is no
 * ConnectivityManager or no active network.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import app.context.AppContextHolder

object NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        val connMgr = AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return connMgr?.activeNetworkInfo?.isAvailable ?: false
    }
}
