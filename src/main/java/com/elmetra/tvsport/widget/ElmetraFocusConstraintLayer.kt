/*
 * A ConstraintLayout whose background is built once in the constructor from XML attributes. A
 * normal GradientDrawable and a focused one go into a StateListDrawable, and the framework swaps
 * them on focus. Each drawable uses a two-color gradient when both its start and end colors are
 * set, and a solid color otherwise. The focused drawable falls back to the normal colors and gets
 * a stroke only when it has no gradient of its own. When focus handling is enabled, the view
 * listens to its own focus changes, scales itself and forwards each event to an optional external
 * listener.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.ext.getDimension
import app.common.ext.getDimensionPixels
import androidx.core.view.ViewCompat
import com.elmetra.tvsport.R

class ElmetraFocusConstraintLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener
{
    // When false, the view is not focusable and no focus listener is set, so neither the scale
    // animation nor focusChangeListener ever runs.
    private var isFocus = true //命中选择
    private var scaleSize = 1.1f //焦点放大比例
    // This is false when attrs is null but defaults to true when attributes are read, so a view
    // built without attributes never scales.
    private var isScale: Boolean = false //焦点放大

    //color
    private var cornerRadius: Float = 0f //圆角
    private var contentBgColor = 0 //内容背景色
    private var contentBgStartColor = 0
    private var contentBgEndColor = 0
    private var focusContentBgColor = 0 //焦点背景色
    private var focusStrokeColor = 0 //焦点描边颜色
    private var focusStrokeWidth = 0 //描边区域
    private var focusContentOrientation = 0 //方向
    private var focusContentStartColor = 0 //焦点下渐变色
    private var focusContentEndColor = 0

    /** 焦点事改变监听 */
    var focusChangeListener: FocusChangeListener? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ElmetraFocusLayer)
            isFocus = a.getBoolean(R.styleable.ElmetraFocusLayer_focus_status, true)
            isScale = a.getBoolean(R.styleable.ElmetraFocusLayer_focus_scalable, true)
            scaleSize = a.getFloat(R.styleable.ElmetraFocusLayer_focus_scale, 1.1f)

            cornerRadius = a.getDimension(R.styleable.ElmetraFocusLayer_corner_radius,
                getDimension(R.dimen.fhd_8))

            //content
            contentBgColor = a.getColor(R.styleable.ElmetraFocusLayer_content_color, 0xFF4F6D9A.toInt())
            // UNSET marks a missing gradient color, and the checks below treat any color equal to
            // it as absent.
            contentBgStartColor = a.getColor(R.styleable.ElmetraFocusLayer_content_start_color,
                ConstraintLayout.LayoutParams.UNSET)
            contentBgEndColor = a.getColor(R.styleable.ElmetraFocusLayer_content_end_color,
                ConstraintLayout.LayoutParams.UNSET)

            //focus
            focusContentBgColor = a.getColor(R.styleable.ElmetraFocusLayer_focus_content_color, 0)
            focusStrokeColor = a.getColor(R.styleable.ElmetraFocusLayer_focus_stroke_color, 0xFF00BC71.toInt())
            focusStrokeWidth = a.getInt(R.styleable.ElmetraFocusLayer_focus_stroke_width,
                getDimensionPixels(R.dimen.fhd_4))
            focusContentStartColor = a.getColor(R.styleable.ElmetraFocusLayer_focus_content_start_color,
                ConstraintLayout.LayoutParams.UNSET)
            focusContentEndColor = a.getColor(R.styleable.ElmetraFocusLayer_focus_content_end_color,
                ConstraintLayout.LayoutParams.UNSET)
            focusContentOrientation = a.getColor(R.styleable.ElmetraFocusLayer_focus_content_orientation, 0)

            a.recycle()
        }

        val normalStartColor = contentBgStartColor
        val normalEndColor = contentBgEndColor
        // The focus orientation also sets the direction of the normal gradient: 0 is
        // top-to-bottom, 1 is left-to-right, and any other value keeps the GradientDrawable
        // default.
        val orientation = focusContentOrientation
        val startColor = focusContentStartColor
        val endColor = focusContentEndColor
        val unset = ConstraintLayout.LayoutParams.UNSET

        val normaldrawable = GradientDrawable()
        normaldrawable.cornerRadius = cornerRadius
        when {
            // For example, start and end colors both set with orientation 1 give a left-to-right
            // gradient. If either color is missing, the solid contentBgColor is used.
            normalStartColor != unset && normalEndColor != unset -> {
                normaldrawable.colors = intArrayOf(normalStartColor, normalEndColor)
                when (orientation) {
                    0 -> {
                        normaldrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    }
                    1 -> {
                        normaldrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    }
                }
            }
            else -> {
                normaldrawable.setColor(contentBgColor)
            }
        }

        val drawable = GradientDrawable()
        when {
            startColor != unset && endColor != unset -> {
                drawable.colors = intArrayOf(startColor, endColor)
                when (orientation) {
                    0 -> {
                        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
                    }
                    1 -> {
                        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                    }
                }
            }
            else -> {
                // The focused fill falls back in this order: the focus gradient, then a non-zero
                // focusContentBgColor, then the normal gradient, then the normal solid color.
                when {
                    focusContentBgColor != 0 -> drawable.setColor(focusContentBgColor)
                    else -> {
                        when {
                            normalStartColor != unset && normalEndColor != unset -> {
                                drawable.colors = intArrayOf(normalStartColor, normalEndColor)

                                when (orientation) {
                                    0 -> {
                                        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
                                    }
                                    1 -> {
                                        drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
                                    }
                                }
                            }
                            else -> {
                                drawable.setColor(contentBgColor)
                            }
                        }
                    }
                }
                // The stroke is added only in this branch, so a focused view with its own focus
                // gradient gets no outline.
                drawable.setStroke(focusStrokeWidth, focusStrokeColor)
            }
        }
        // Both drawables share cornerRadius, so focus does not change the corner shape.
        drawable.cornerRadius = cornerRadius

        val bg = StateListDrawable()

        // StateListDrawable uses the first state that matches. The focused entry must therefore
        // come before the empty set, which matches every state.
        bg.addState(intArrayOf(android.R.attr.state_focused), drawable)
        bg.addState(intArrayOf(), normaldrawable)

        background = bg
        isFocusable = isFocus
        onFocusChangeListener = if (isFocus) this else null
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == null) return

        // Losing focus, or gaining focus with scaling disabled, animates the scale back to 1.0. z
        // goes to 0 in both cases.
        if (hasFocus && isScale) {
            ViewCompat.animate(v)
                .scaleX(scaleSize)
                .scaleY(scaleSize)
                .z(0F).start()
        } else {
            ViewCompat.animate(v)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .z(0F).start()
        }

        // The external listener is called after the animation starts, on both gain and loss of
        // focus.
        focusChangeListener?.onFocusChange(v, hasFocus)
    }

    // This is separate from View.OnFocusChangeListener because the view fills that slot itself.
    // Callers observe focus through focusChangeListener instead.
    interface FocusChangeListener {
        fun onFocusChange(v: View?, hasFocus: Boolean)
    }
}
