/*
 * Global access point that returns an Android Context from the installed provider, or null while
 * provider is unset.
 */
package app.context2

import android.content.Context

object ContextHolder {
    var provider: ContextProvider? = null
    @JvmStatic
    fun getContext(): Context? {
        return provider?.getContext()
    }
}
