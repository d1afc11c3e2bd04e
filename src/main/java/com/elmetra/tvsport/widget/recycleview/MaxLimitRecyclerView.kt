/*
 * The two limits are read once, at construction. Each measure pass measures the list normally,
 * then clamps the result to the limits.
 */
package com.elmetra.tvsport.widget.recycleview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that wraps its content up to a limit: android:maxWidth / android:maxHeight cap its measured size.
 */
class MaxLimitRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {
    private var maxWidth = Int.MAX_VALUE
    private var maxHeight = Int.MAX_VALUE

    init {
        // Index 0 is maxWidth and index 1 is maxHeight, following the array order. A missing
        // attribute reads Int.MAX_VALUE, which means no cap.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxWidth, android.R.attr.maxHeight))
        maxWidth = a.getDimensionPixelSize(0, Int.MAX_VALUE)
        maxHeight = a.getDimensionPixelSize(1, Int.MAX_VALUE)
        a.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Content that measures 900px tall under a maxHeight of 600 ends up 600 tall. The width is
        // kept unless it also exceeds its limit.
        if (measuredWidth > maxWidth || measuredHeight > maxHeight) {
            setMeasuredDimension(minOf(measuredWidth, maxWidth), minOf(measuredHeight, maxHeight))
        }
    }
}
