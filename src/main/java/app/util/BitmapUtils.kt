package app.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Decodes image files down-sampled to about the size they are drawn at.
 */
object BitmapUtils {

    /** The file at [path], sampled by the largest power of two that keeps it at least [reqWidth] x [reqHeight]; an
     *  unreadable file gives a blank bitmap of that size. */
    fun decodeSampledFile(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
            ?: Bitmap.createBitmap(reqWidth.coerceAtLeast(1), reqHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    }
}
