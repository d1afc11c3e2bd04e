/*
 * Adds spacing around adapter items that implement FullSpan in a RecyclerView laid out by a
 * StaggeredGridLayoutManager, and can also paint that spacing. getItemOffsets reserves a left, top
 * and right gap for each such item according to its column. onDrawOver fills the same three gaps
 * with color after the children are drawn. It repeats the same position, span and run-length
 * checks, so the painted strips match the reserved gaps. Items that do not implement FullSpan get
 * no offsets and no paint. Adapters that are not ItemList are skipped.
 */
package app.adapter

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.DisplayUtils
import kotlin.jvm.JvmStatic

/**
 * horizontalSpacing is split in half between neighbouring columns. verticalSpacing is the top gap
 * after the first row of a run. padding gives the outer left and right margins and the top gap for
 * that first row.
 */
class StaggeredGridDecoration(private val horizontalSpacing: Int, private val verticalSpacing: Int, val padding: Padding = Padding()) : RecyclerView.ItemDecoration() {
    /**
     * When null, onDrawOver paints nothing. Otherwise its bounds are set again before every gap it
     * fills.
     */
    var color: ColorDrawable? = null
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val childCount = parent.childCount
        if (childCount == 0) return
        // spanCount is read again in each iteration, so the --spanCount decrements below affect
        // only the current child.
        color?.let { color ->
            (0 until childCount).forEach { i ->
                val view = parent.getChildAt(i)
                val layoutManager = parent.layoutManager as StaggeredGridLayoutManager
                val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
                var spanCount = layoutManager.spanCount
                val spanIndex = layoutParams.spanIndex
                val adapter = parent.adapter
                val position = parent.getChildAdapterPosition(view)
                // getChildAdapterPosition returns -1 for views without an adapter position, such
                // as views being removed. return@forEach skips just this child.
                if (position < 0) return@forEach
                if (position >= adapter!!.itemCount) return@forEach
                if (adapter !is ItemList) return@forEach
                val isFullSpan = adapter.items[position] is FullSpan
                @Suppress("NAME_SHADOWING")
                fun findPrecedingSpan(position: Int): Int {
                    if (position < 0) return -1
                    return if (adapter.items[position] is FullSpan) findPrecedingSpan(position - 1) else position
                }
                // Counts the FullSpan items directly before position. With items [plain, F, F, F]
                // and position 3, findPrecedingSpan(2) walks back to 0, giving 3 - 0 - 1 = 2. If
                // no plain item comes before, it returns position itself.
                fun countFullSpanBefore(position: Int): Int = position - findPrecedingSpan(position - 1) - 1
                // ensures that the current item is a FullSpan
                if (isFullSpan) {
                    val fullSpanBefore = countFullSpanBefore(position)
                    val top = view.top
                    val bottom = view.bottom
                    val left = view.left
                    val right = view.right
                    // Only the first spanCount items of a consecutive FullSpan run use
                    // padding.top. spanCount is compared here before any decrement.
                    val verticalSpacing = if (fullSpanBefore < spanCount) padding.top else verticalSpacing
                    if (spanIndex == 0) { // only first column in span index
                        // Three strips are filled: the left gap, the top gap above the view, and
                        // the right gap, matching the offsets getItemOffsets gives this column.
                        color.setBounds(left - padding.left, top - verticalSpacing, left, bottom)
                        color.draw(c)
                        color.setBounds(left, top - verticalSpacing, right, top)
                        color.draw(c)
                        color.setBounds(
                            right,
                            top - verticalSpacing,
                            right + if (spanIndex != --spanCount) horizontalSpacing / 2 else padding.right,
                            bottom
                        )
                        color.draw(c)
                    } else if (spanIndex == --spanCount) { // only last column in span index
                        color.setBounds(left - horizontalSpacing / 2, top - verticalSpacing, left, bottom)
                        color.draw(c)
                        color.setBounds(left, top - verticalSpacing, right, top)
                        color.draw(c)
                        color.setBounds(right, top - verticalSpacing, right + padding.right, bottom)
                        color.draw(c)
                    } else { // center part columns
                        color.setBounds(left - horizontalSpacing / 2, top - verticalSpacing, left, bottom)
                        color.draw(c)
                        color.setBounds(left, top - verticalSpacing, right, top)
                        color.draw(c)
                        color.setBounds(right, top - verticalSpacing, right + horizontalSpacing / 2, bottom)
                        color.draw(c)
                    }
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager as StaggeredGridLayoutManager
        val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
        var spanCount = layoutManager.spanCount
        val spanIndex = layoutParams.spanIndex
        val adapter = parent.adapter
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        if (position >= adapter!!.itemCount) return
        if (adapter !is ItemList) return

        val isFullSpan = adapter.items[position] is FullSpan
        @Suppress("NAME_SHADOWING")
        fun findPrecedingSpan(position: Int): Int {
            if (position < 0) return -1
            return if (adapter.items[position] is FullSpan) findPrecedingSpan(position - 1) else position
        }
        fun countFullSpanBefore(position: Int): Int = position - findPrecedingSpan(position - 1) - 1
        // ensures that the current item is a FullSpan
        if (!isFullSpan) return

        val fullSpanBefore = countFullSpanBefore(position)
        val verticalSpacing = if (fullSpanBefore < spanCount) padding.top else verticalSpacing
        when {
            spanIndex == 0 -> { // only first column in span index
                outRect.left = padding.left
                outRect.top = verticalSpacing
                // With spanCount 3, --spanCount gives 2, so column 0 gets right =
                // horizontalSpacing / 2. With spanCount 1 it gets padding.right.
                outRect.right = if (spanIndex != --spanCount) horizontalSpacing / 2 else padding.right
            }
            // This is reached only for a spanIndex other than 0, so spanCount is decremented once.
            // With spanCount 3 this branch matches spanIndex 2, and else takes spanIndex 1.
            spanIndex == --spanCount -> { // only last column in span index
                outRect.top = verticalSpacing
                outRect.left = horizontalSpacing / 2
                outRect.right = padding.right
            }
            else -> { // center part columns
                outRect.top = verticalSpacing
                outRect.left = horizontalSpacing / 2
                outRect.right = horizontalSpacing / 2
            }
        }
    }

    /**
     * Marks the adapter items that this decoration spaces and paints around.
     */
    interface FullSpan

    /**
     * There is no bottom field, since the offsets never set outRect.bottom.
     */
    data class Padding(val left: Int = 0, val top: Int = 0, val right: Int = 0)

    companion object {
        /**
         * Currently returns [StaggeredGridDecoration] with these properties:
         *
         * - [horizontalSpacing] of 8
         * - [verticalSpacing] of 24
         * - 16, 0 and 16 for left spacing, top spacing and right spacing respectively.
         */
        @JvmStatic
        fun createDefault() = StaggeredGridDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(24), Padding(DisplayUtils.dpToPx(16), 0, DisplayUtils.dpToPx(16)))

        /**
         * Same spacing as createDefault, but with padding of 10, 5 and 10 dp, converted to pixels
         * by DisplayUtils.dpToPx.
         */
        fun createCompact() = StaggeredGridDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(24), Padding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10)))
    }
}
