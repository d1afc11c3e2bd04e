package app.util

import android.graphics.Typeface

/**
 * The typeface for the app's numbers (prices, dance counts); no font file ships with the app, so it is the
 * system's bold face.
 */
object FontUtil {
    fun getTypeface(): Typeface = Typeface.DEFAULT_BOLD
}
