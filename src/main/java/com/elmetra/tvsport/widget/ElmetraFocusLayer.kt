/*
 * Builds a focusable LinearLayout whose background switches between a normal and a focused rounded
 * GradientDrawable through a StateListDrawable. Colours, corner radius, stroke and scale come from
 * the ElmetraFocusLayer styleable. The init block reads the attributes into fields first and only
 * then builds both drawables from those fields. When focus is enabled, the view listens to its own
 * focus changes. It scales up to scaleSize on gaining focus and back to 1 otherwise, then forwards
 * each event to the optional focusChangeListener.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.common.ext.getDimension
import app.common.ext.getDimensionPixels
import androidx.core.view.ViewCompat
import com.elmetra.tvsport.R

class ElmetraFocusLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener {
    
    /**
     * Decides both whether the view is focusable and whether onFocusChange gets attached.
     */
    private var isFocus = true
    private var scaleSize = 1.1f
    /**
     * This false default applies only when attrs is null. When the view is inflated from XML, a
     * missing attribute defaults to true.
     */
    private var isScale = false
    private var cornerRadius = 0F
    private var contentBgColor = 0
    private var contentBgStartColor = 0
    private var contentBgEndColor = 0
    private var focusContentBgColor = 0
    private var focusStrokeColor = 0
    private var focusStrokeWidth = 0
    private var focusContentOrientation = 0//0 top: TOP_BOTTOM 1 TOP:LEFT_RIGHT
    private var focusContentStartColor = 0
    private var focusContentEndColor = 0

    init {
        if (null != attrs) {
            // Attributes are read by index into R.styleable.ElmetraFocusLayer, so each number here
            // must stay in step with the order of that styleable's entries.
            context.obtainStyledAttributes(
                attrs,
                R.styleable.ElmetraFocusLayer
            ).run {
                isFocus = getBoolean(9, true)
                isScale = getBoolean(10, true)
                scaleSize = getFloat(
                    12,
                    1.1F
                )
                // One radius shared by the normal and the focused drawable, defaulting to the
                // fhd_8 dimension.
                cornerRadius = getDimension(11, getDimension(R.dimen.fhd_8))
                contentBgColor = getColor(
                    0,
                    0xff4f6d9a.toInt()
                )
                contentBgStartColor = getColor(
                    2,
                    0xffffffff.toInt()
                )
                contentBgEndColor = getColor(
                    1,
                    0xffffffff.toInt()
                )
                focusContentBgColor = getColor(
                    3,
                    0
                )
                focusStrokeColor = getColor(
                    7,
                    0xff00bc71.toInt()
                )
                // Width in pixels, defaulting to the fhd_4 dimension. It is applied only in the
                // focused drawable's fallback path.
                focusStrokeWidth = getInt(
                    8,
                    getDimensionPixels(R.dimen.fhd_4)
                )
                focusContentStartColor = getColor(
                    6,
                    0xffffffff.toInt()
                )
                focusContentEndColor = getColor(
                    4,
                    0xffffffff.toInt()
                )
                focusContentOrientation = getColor(
                    5,
                    0
                )
                // Must come after every read, because the TypedArray cannot be used once recycled.
                recycle()
            }
        }

        // Opaque white is the default for the start and end colours and acts as "unset". If either
        // one still equals it, the solid contentBgColor is used. For example, a start colour set
        // with the end left at its default gives a solid fill.
        val gradientDrawable = GradientDrawable().apply {
            cornerRadius = this@ElmetraFocusLayer.cornerRadius
            if (contentBgStartColor == 0xffffffff.toInt() || contentBgEndColor == 0xffffffff.toInt()) {
                setColor(contentBgColor)
            } else {
                colors = intArrayOf(contentBgStartColor, contentBgEndColor)
                // Values other than 0 or 1 leave GradientDrawable's default orientation unchanged.
                when (focusContentOrientation) {
                    0 -> orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    1 -> orientation = GradientDrawable.Orientation.LEFT_RIGHT
                }
            }
        }

        // Chooses the focused fill in this order: the focus gradient when both focus colours
        // differ from white, then a non-zero focusContentBgColor, then the normal gradient, then
        // contentBgColor. The stroke is added only when the focus gradient is not used, so a focus
        // gradient has no border.
        val gradientDrawableFocus = GradientDrawable().apply {
            if (focusContentStartColor != 0xffffffff.toInt() && focusContentEndColor != 0xffffffff.toInt()) {
                colors = intArrayOf(focusContentStartColor, focusContentEndColor)
                when (focusContentOrientation) {
                    0 -> orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    1 -> orientation = GradientDrawable.Orientation.LEFT_RIGHT
                }
            } else {
                when {
                    focusContentBgColor != 0 -> setColor(focusContentBgColor)
                    contentBgStartColor != 0xffffffff.toInt() && contentBgEndColor != 0xffffffff.toInt() -> {
                        colors = intArrayOf(contentBgStartColor, contentBgEndColor)
                        when (focusContentOrientation) {
                            0 -> orientation = GradientDrawable.Orientation.TOP_BOTTOM
                            1 -> orientation = GradientDrawable.Orientation.LEFT_RIGHT
                        }
                    }
                    else -> setColor(contentBgColor)
                }
                setStroke(
                    focusStrokeWidth,
                    focusStrokeColor
                )
            }
            // Set after the fill and stroke, so the radius applies to whichever fill was chosen.
            cornerRadius = this@ElmetraFocusLayer.cornerRadius
        }
        val drawable = StateListDrawable()
        // The focused entry must come first, because StateListDrawable uses the first matching
        // entry and the empty state set matches every state.
        drawable.addState(intArrayOf(android.R.attr.state_focused), gradientDrawableFocus)
        drawable.addState(intArrayOf(), gradientDrawable)
        background = drawable
        isFocusable = isFocus
        // With isFocus false, no listener is attached, so neither the scaling nor
        // focusChangeListener ever runs.
        onFocusChangeListener = if (isFocus) this else null
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // A null view returns early, so neither the animation nor the external listener runs.
        v ?: return
        // The view scales only when it gains focus and isScale is true; every other case resets it
        // to 1. With scaleSize 1.1, focus enlarges the view by 10%.
        if (hasFocus && isScale) {
            ViewCompat.animate(v)
                .scaleX(scaleSize)
                .scaleY(scaleSize)
                .z(0F)
                .start()
        } else {
            ViewCompat.animate(v)
                .scaleX(1F)
                .scaleY(1F)
                .z(0F)
                .start()
        }
        // Called after the animation starts and on every focus change, not only on ones that
        // scale.
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    /**
     * Assigned by callers. It is invoked only when isFocus made this view its own focus listener.
     */
    var focusChangeListener: FocusChangeListener? = null

    interface FocusChangeListener {
        fun onFocusChange(v: View?, hasFocus: Boolean): Unit
    }
}
