/*
 * Glide bitmap transformation that crops the largest centered square of the source into a circle,
 * optionally drawn over a filled border disc. transform paints the source through a shader shifted
 * so the square is centered. updateDiskCacheKey feeds the border width and color into the cache
 * key, so results with different borders are cached separately.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Glide圆形裁剪工具
 */
class CircleCrop constructor(
        /**
         * 边线宽度(px)
         */
        var borderWidth: Int = 0,
        /**
         * 边线颜色
         * 需要不为0才显示边线
         * 建议与 [borderWidth] 成对设置
         */
        val borderColor: Int = 0
) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The "-" separator keeps pairs such as width 1 with color 23 and width 12 with color 3
        // from producing the same key text.
        val data = ("javaClass.canonicalName" + borderWidth + "-" + borderColor).toByteArray(Charset.defaultCharset())
        messageDigest.update(data)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap,
                   outWidth: Int, outHeight: Int): Bitmap {
        // The shorter side becomes the diameter, and outWidth and outHeight are ignored; for
        // example, 400x300 gives diameter 300, dx 50 and dy 0.
        val diameter = Math.min(toTransform.width, toTransform.height)

        val dx = (toTransform.width - diameter) / 2
        val dy = (toTransform.height - diameter) / 2

        var bitmap = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888)
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap!!)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Shifting the shader by -dx,-dy moves the centered square to the canvas origin.
        if (dx != 0 || dy != 0) {
            val matrix = Matrix()
            matrix.setTranslate((-dx).toFloat(), (-dy).toFloat())
            shader.setLocalMatrix(matrix)
        }
        val r = diameter / 2f
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = shader

        // The border disc is painted at full radius first; the image circle drawn on top with
        // radius r - borderWidth leaves a ring borderWidth wide.
        if (borderWidth > 0 && borderColor != 0) {
            val paintBorder = Paint()
            paintBorder.isAntiAlias = true
            paintBorder.color = borderColor
            paintBorder.style = Paint.Style.FILL
            canvas.drawCircle(r, r, r, paintBorder)
        }
        // If borderWidth exceeds the radius, the image is drawn at full radius instead of a
        // negative one.
        canvas.drawCircle(r, r, if ((r - borderWidth) < 0) r else r - borderWidth, paint)
        return bitmap
    }
}
