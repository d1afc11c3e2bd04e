/*
 * A focusable ConstraintLayout with the selector_layer_bg background that listens to its own
 * focus. Gaining focus brings it in front of its siblings and scales it to 110% over 250 ms.
 * Losing focus scales it back to normal size over the same time.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.elmetra.tvsport.R

class ElmetraFocusConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), View.OnFocusChangeListener
{
    init {
        isFocusable = true
        onFocusChangeListener = this
        setBackgroundResource(R.drawable.selector_layer_bg)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Raising the view before it grows lets the enlarged view draw over any siblings it
            // overlaps.
            v.bringToFront()

            v.animate()
                .scaleX(1.1F)
                .scaleY(1.1F)
                .setDuration(250)
                .start()
        } else {
            v.animate()
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setDuration(250)
                .start()
        }
    }
}
