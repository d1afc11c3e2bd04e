/*
 * Moves a cursor image horizontally so that its centre sits on a given x, with a flip around the Y
 * axis and a horizontal squeeze during each move. jumpTo cancels any running animation, builds a
 * new AnimatorSet through createAnimator and remembers the target. fastJumpTo runs the same path
 * with a near-instant duration.
 */
package com.elmetra.tvsport.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class NavigationCursorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var lastLocation: Int = 0

    private var animatorSet = AnimatorSet()
    /**
     * Stays 0 until fastJumpTo first runs, and is 200 ms after that.
     */
    private var duration: Long = 0L

    init {
        visibility = View.INVISIBLE
    }

    fun createAnimator(location: Int): AnimatorSet {

        val animPositionX =
            ObjectAnimator.ofFloat(this, "translationX", *floatArrayOf(lastLocation.toFloat(), location.toFloat()))
        // The flip direction follows the move: moving left rotates to -180, moving right to 180.
        val animRotationY = ObjectAnimator.ofFloat(
            this,
            "rotationY",
            *floatArrayOf(0f, if (lastLocation > location) -180f else 180f, 0f)
        )
        val animScaleX = ObjectAnimator.ofFloat(this, "scaleX", *floatArrayOf(1f, 0.2f, 1f))

        animatorSet = AnimatorSet()
        animatorSet.duration = duration
        animatorSet.playTogether(animPositionX, animRotationY, animScaleX)

        return animatorSet
    }

    /**
     * 快速跳转到对应位置
     */
    fun fastJumpTo(location: Int) {
        duration = 1L
        jumpTo(location)
        duration = 200L

    }

    /**
     * 正常跳动到对应的位置
     */
    fun jumpTo(location: Int) {
        // Shifts by half the width so the cursor's centre lands on location. Example: location 300
        // with width 40 gives translationX 280.
        val toLocation = location - width / 2

        if (lastLocation == toLocation) return

        if (animatorSet.isRunning)
            animatorSet.cancel()

        createAnimator(toLocation).start()

        lastLocation = toLocation
    }

}
