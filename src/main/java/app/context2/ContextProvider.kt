/*
 * Source that ContextHolder asks for a possibly null Android Context.
 */
package app.context2

import android.content.Context

interface ContextProvider {
    fun getContext(): Context?
}
