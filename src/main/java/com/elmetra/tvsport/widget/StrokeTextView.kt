/*
 * Draws outlined text by running TextView's own drawing twice per frame. The first pass strokes
 * the glyphs in the outer colour, and the second fills them in the inner colour on top. The
 * colours and stroke width come from styled attributes read once at construction. Each pass
 * switches the current text colour through reflection first.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.elmetra.tvsport.R
import java.lang.reflect.Field

class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    //设置描边宽度，dp转px
    private var strokeWidth = 3f
    // 内部填充色
    private var innerColor: Int = Color.WHITE
    // 描边颜色
    var outerColor: Int = Color.RED

    init {
        val mTypeArray =
            context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView)

        // The attributes are read by index, so the styleable entries must stay in the order inner
        // colour, outer colour, stroke width.
        innerColor =
            mTypeArray.getColor(0, Color.WHITE)
        outerColor =
            mTypeArray.getColor(1, Color.RED)
        // getDimension already converts to pixels; the fallback 3F is raw pixels.
        strokeWidth = mTypeArray.getDimension(2, 3F)

        mTypeArray.recycle()
    }

    /**
     * 设置字体颜色
     *
     * @param color 字体颜色
     */
    private fun setTextColorUseReflection(color: Int) {
        try {
            // Writes the private field directly, since setTextColor would invalidate the view and
            // request another draw from inside onDraw. If the field is missing, the trace is
            // printed and the old colour stays.
            val textColorField: Field =
                TextView::class.java.getDeclaredField("mCurTextColor")
            textColorField.isAccessible = true
            textColorField.set(this@StrokeTextView, color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        setTextColorUseReflection(outerColor)
        paint.strokeWidth = strokeWidth //描边宽度
        paint.style = Paint.Style.STROKE //画笔样式-描边
        super.onDraw(canvas)

        setTextColorUseReflection(innerColor)
        // Width and style are reset so the fill covers the inner half of the stroke, leaving only
        // the outer edge visible.
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        super.onDraw(canvas)
    }
}
