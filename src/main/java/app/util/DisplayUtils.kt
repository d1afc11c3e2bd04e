package app.util

import app.common.ext.toPx

/**
 * dp to pixels, under the names the screens call it by.
 */
object DisplayUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = dp.toPx()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp.toPx()

    @JvmStatic
    fun getDimensionPixels(dp: Int): Int = dp.toPx()
}
