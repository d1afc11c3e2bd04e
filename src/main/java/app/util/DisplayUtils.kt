package app.util

import android.content.res.Resources
import android.util.TypedValue

object DisplayUtils {

    /** dp to px at the screen's density. */
    fun dpToPx(dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics).toInt()
}
