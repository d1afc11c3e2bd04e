/*
 * Is the base for dialogs that inflate a layout whose id a subclass supplies. During construction
 * it calls getLayoutId, inflates the layout without a parent, sets it as the content, then calls
 * initViews and initWindow in that order. It also has helpers that set the window background or
 * load resources.
 */
package app.connection

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

abstract class BaseDialog @JvmOverloads constructor(mContext: Context, themeResId: Int = 0) : Dialog(mContext, themeResId) {

    var dialogContext: Context

    var rootView: View

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initWindow()

    /**
     * This runs before a subclass's own property initializers, so overrides of these three methods
     * must not read subclass fields that are set in their declarations.
     */
    init {
        dialogContext = mContext
        rootView = View.inflate(mContext, getLayoutId(), null)
        setContentView(rootView)
        initViews()
        initWindow()
    }

    fun setBackgroundDrawableRes(@DrawableRes res: Int) {
        // The background setters do nothing when the window or its decor view is missing.
        if (window?.decorView == null) {
            return
        }
        window?.decorView?.background = loadDrawable(res)
    }

    fun setBackgroundColorRes(@ColorRes res: Int) {
        if (window?.decorView == null) {
            return
        }
        window?.decorView?.setBackgroundColor(loadColor(res))
    }

    fun setBackgroundColorValue(colorValue: Int) {
        if (window?.decorView == null) {
            return
        }
        window?.decorView?.setBackgroundColor(colorValue)
    }

    /**
     * Uses the Dialog's own context rather than dialogContext.
     */
    fun loadDrawable(@DrawableRes resourceId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resourceId)
    }

    fun loadString(@StringRes resourceId: Int): String {
        return context.getString(resourceId)
    }

    fun loadColor(@ColorRes resourceId: Int): Int {
        return ContextCompat.getColor(context, resourceId)
    }
}
