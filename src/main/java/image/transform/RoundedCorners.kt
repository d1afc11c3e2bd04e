/*
 * Glide bitmap transformation that redraws the source at its own size with corners rounded by
 * radius, drawing into a bitmap taken from the pool. The radius is fed into the disk cache key, so
 * each radius is cached separately.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Glide圆角工具
 */
class RoundedCorners @JvmOverloads constructor(
        /**
         * 圆角半径(px)
         */
        var radius: Float = 0f
) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val data = ("javaClass.canonicalName" + radius).toByteArray(Charset.defaultCharset())
        messageDigest.update(data)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap,
                   outWidth: Int, outHeight: Int): Bitmap {

        // The output keeps the source dimensions, and outWidth and outHeight are ignored.
        val width = toTransform.width
        val height = toTransform.height
        var operate = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val canvas = Canvas(operate!!)
        // The shader fills the whole rectangle; a radius of 0 gives plain square corners.
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return operate
    }
}
