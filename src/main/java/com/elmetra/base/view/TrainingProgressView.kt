/*
 * Draws a horizontal progress bar of maxProgress equal segments, filling the first currentProgress
 * in green and the rest in translucent gray, with a 1dp white gap between neighbours. onMeasure
 * works out the segment width from the measured width, onDraw lays the segments out from the left
 * using it, and setProgress stores the count and requests a redraw.
 */
package com.elmetra.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.jvm.JvmOverloads

class TrainingProgressView : View {

    /**
     * Segment width is derived from this in onMeasure, so a new value is sized correctly only
     * after the next measure pass.
     */
    var maxProgress = 10
    private var currentProgress = 0
    private var spaceTotalWidth = 0f // 镂空线的总宽度
    private var spaceWidth = 0f // 每段进度的宽度
    private var fillWidth = 0f // 进度之间的间距宽度
    private val fillColor = Color.parseColor("#1a000000") // 未完成进度颜色
    private val normalColor = Color.parseColor("#00bc71") // 已完成进度颜色
    private val spaceColor = Color.parseColor("#ffffff") // 镂空线颜色
    private var fillPaint = Paint()
    private var normalPaint = Paint()
    private var spacePaint = Paint()

    @JvmOverloads
    constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr : Int = 0) : super(context, attrs, defStyleAttr) {
        // One dp converted to pixels for the screen density, e.g. 2px at density 2.
        fillWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, resources.displayMetrics)
        fillPaint.color = fillColor
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL

        normalPaint.color = normalColor
        normalPaint.isAntiAlias = true
        normalPaint.style = Paint.Style.FILL

        spacePaint.color = spaceColor
        spacePaint.isAntiAlias = true
        spacePaint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until maxProgress) {
            // Left edge of segment i; with a 2px gap and 29.2px segments, i=3 starts at 3 * 31.2 =
            // 93.6.
            val sumWidth = i * (fillWidth + spaceWidth)
            // Progress 0 leaves every segment gray, and progress at or above maxProgress fills all
            // of them.
            if (i < currentProgress) {
                // 小于该进度
                canvas.drawRect(sumWidth, 0f, sumWidth + spaceWidth, measuredHeight.toFloat(), normalPaint)
            } else {
                canvas.drawRect(sumWidth, 0f, sumWidth + spaceWidth, measuredHeight.toFloat(), fillPaint)
            }

            // No gap follows the last segment, so the bar ends exactly at the measured width.
            if (i < maxProgress - 1) {
                canvas.drawRect(sumWidth + spaceWidth, 0f, sumWidth + spaceWidth + fillWidth, measuredHeight.toFloat(), spacePaint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        spaceTotalWidth = (maxProgress - 1) * fillWidth
        // For example, a width of 310 with ten segments and 2px gaps leaves (310 - 18) / 10 = 29.2
        // per segment.
        spaceWidth = (measuredWidth - spaceTotalWidth) / maxProgress
    }

    fun setProgress(progress : Int) {
        this.currentProgress = progress
        // This only triggers onDraw, not a new measure, so the segment widths stay as they are.
        invalidate()
    }
}
