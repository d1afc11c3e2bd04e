/*
 * A focusable button that grows to 110% and switches to its focus text color when it gains focus,
 * then returns to normal size and color when it loses focus. The constructor reads the background
 * and both text colors from XML attributes, with resource defaults. It then registers the button
 * as its own focus listener, so onFocusChange receives this view.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import com.elmetra.tvsport.R

class ElmetraFocusButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatButton(context, attrs, defStyleAttr), View.OnFocusChangeListener
{
    // Set on both constructor paths before it is used. If the focus_background attribute is
    // missing, the selector_button_bg resource is used instead.
    private lateinit var backgroundRes: Drawable
    private var mNormalTxtColor = 0
    private var mFocusTxtColor = 0

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ElmetraFocusButton)
            backgroundRes = a.getDrawable(R.styleable.ElmetraFocusButton_focus_background)
                ?: resources.getDrawable(R.drawable.selector_button_bg)

            mNormalTxtColor = a.getColor(R.styleable.ElmetraFocusButton_normal_text_color,
                resources.getColor(R.color.white_100))
            mFocusTxtColor = a.getColor(R.styleable.ElmetraFocusButton_focus_text_color,
                resources.getColor(R.color.white_100))
            // Called only after all three values are read, because the array must not be read
            // after it is recycled.
            a.recycle()
        } else {
            backgroundRes = resources.getDrawable(R.drawable.selector_button_bg)
            mNormalTxtColor = resources.getColor(R.color.white_100)
            mFocusTxtColor = resources.getColor(R.color.white_100)
        }

        onFocusChangeListener = this
        background = backgroundRes
        gravity = Gravity.CENTER
        isFocusable = true
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == null) return

        // Both branches animate z to 0, so only scale and text color differ between the two
        // states. The cast holds because the init block registers this listener on the button
        // itself.
        if (hasFocus) {
            ViewCompat.animate(v)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .z(0F).start()

            (v as Button).setTextColor(mFocusTxtColor)
        } else {
            ViewCompat.animate(v)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .z(0F).start()

            (v as Button).setTextColor(mNormalTxtColor)
        }
    }
}
