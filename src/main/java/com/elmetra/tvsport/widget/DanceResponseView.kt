/*
 * Plays a short rating burst for a judged dance move. startAnim takes a level label and an
 * optional combo count, and sets the text and outline colour of two stroke text views from that
 * level. It then looks up a Lottie view for the level and builds one AnimatorSet. That set plays
 * the Lottie progress animation together with pop-in, fade-out text animations, and the count text
 * starts 80 ms after the level text. Each Lottie view is visible only while its animator runs.
 * Level strings outside the companion constants fall through to the OK colour and the OK Lottie.
 */
package com.elmetra.tvsport.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.util.FontUtil
import app.common.setVisible
import com.airbnb.lottie.LottieAnimationView
import com.elmetra.tvsport.R

class DanceResponseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Each Lottie view is driven here by setting its progress from a ValueAnimator, not by its own
     * playback.
     */
    private var okLottie: LottieAnimationView
    private var goodLottie: LottieAnimationView
    private var greatLottie: LottieAnimationView
    private var perfectLottie: LottieAnimationView
    private var levelTv: StrokeTextView
    private var countTv: StrokeTextView
    private var showCount: Boolean = false
    init {
        RelativeLayout.inflate(context, R.layout.dance_response_layout, this)
        okLottie = findViewById(R.id.okLottie)
        goodLottie = findViewById(R.id.goodLottie)
        greatLottie = findViewById(R.id.greatLottie)
        perfectLottie = findViewById(R.id.perfectLottie)
        levelTv = findViewById(R.id.levelTv)
        countTv = findViewById(R.id.countTv)
        levelTv.typeface = FontUtil.getTypeface()
        countTv.typeface = FontUtil.getTypeface()
        // Lets each composition load its bitmap assets from the "images/" assets folder.
        okLottie.imageAssetsFolder = "images/"
        goodLottie.imageAssetsFolder = "images/"
        greatLottie.imageAssetsFolder = "images/"
        perfectLottie.imageAssetsFolder = "images/"
    }

    /**
     * A count of 0 or less hides countTv. Example: startAnim(LEVEL_GREAT, 3) shows " X3 " with the
     * GREAT outline colour and runs greatLottie for 360 ms. levelTv animates at once and countTv
     * after 80 ms, so the text finishes at 640 ms.
     */
    fun startAnim(level: String, count: Int = 0) {
        levelTv.text = level
        showCount = count > 0
        countTv.setVisible(showCount)
        levelTv.text = level
        // The count text is padded with spaces, so a count of 5 shows " X5 ".
        countTv.text = " X" + count + " "
        levelTv.outerColor = getTextColor(level)
        countTv.outerColor = getTextColor(level)
        val animatorSet = AnimatorSet()
        if (showCount) {
            val lottie = getLottieView(level)
            // LEVEL_MISS gives no Lottie, so the else branch animates only the text.
            if (lottie != null) {
                animatorSet
                    .playTogether(getLottieAnim(lottie!!), getTextAnim(levelTv), getTextAnim(countTv, 80))
                if (lottie == null) {
                    animatorSet
                        .playTogether(getTextAnim(levelTv), getTextAnim(countTv, 80))
                }
            } else {
                animatorSet
                    .playTogether(getTextAnim(levelTv), getTextAnim(countTv, 80))
            }
        } else {
            // With no count, only the level text runs alongside the Lottie.
            val lottie = getLottieView(level)
            if (lottie != null) {
                animatorSet
                    .playTogether(getLottieAnim(lottie!!), getTextAnim(levelTv))
                if (lottie == null) {
                    animatorSet
                        .playTogether(getTextAnim(levelTv), getTextAnim(levelTv))
                }
            } else {
                animatorSet
                    .playTogether(getTextAnim(levelTv), getTextAnim(levelTv))
            }
        }
        animatorSet.start()
    }

    /**
     * Picks the outline colour for both text views. An unknown level string uses the same colour
     * as LEVEL_OK.
     */
    private fun getTextColor(level: String): Int = when (level) {
        LEVEL_PERFECT -> 0xff6cd100.toInt()
        LEVEL_GREAT -> 0xfffdbe16.toInt()
        LEVEL_GOOD -> 0xff00d3df.toInt()
        LEVEL_MISS -> 0xffa2b1b2.toInt()
        LEVEL_OK -> 0xffe750e6.toInt()
        else -> 0xffe750e6.toInt()
    }

    /**
     * Only LEVEL_MISS maps to null. Any other unknown string uses okLottie.
     */
    private fun getLottieView(level: String): LottieAnimationView? = when (level) {
        LEVEL_PERFECT -> perfectLottie
        LEVEL_GREAT -> greatLottie
        LEVEL_GOOD -> goodLottie
        LEVEL_MISS -> null
        LEVEL_OK -> okLottie
        else -> okLottie
    }

    /**
     * Maps 0 to 1 over 360 ms onto the Lottie's progress, so this duration sets the playback
     * length regardless of the composition's own timing.
     */
    private fun getLottieAnim(lottie: LottieAnimationView): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0F, 1F)
        animator.addUpdateListener(ProgressUpdateListener(lottie))
        animator.addListener(VisibilityAnimatorListener(lottie))
        animator.duration = 360
        return animator
    }

    /**
     * Scales the view from 0 to 1.3 while fading it in over 200 ms. It then shrinks it to 1 over
     * 160 ms and, at the same time, fades it out over 360 ms, for 560 ms in total plus the delay.
     */
    private fun getTextAnim(view: View, delay: Long = 0): AnimatorSet {
        val scaleBigAnimatorSet = AnimatorSet()
        scaleBigAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0F, 1.3f), ObjectAnimator.ofFloat(view, "scaleY", 0F, 1.3f), ObjectAnimator.ofFloat(view, "alpha", 0F, 1F))
        scaleBigAnimatorSet.duration = 200
        val scaleSmallAnimatorSet = AnimatorSet()
        scaleSmallAnimatorSet.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1f))
        scaleSmallAnimatorSet.duration = 160
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F)
        alphaAnimator.duration = 360

        val animatorSet = AnimatorSet()
        // The 360 ms fade outlasts the 160 ms shrink, so the view keeps fading for 200 ms after it
        // is back at scale 1.
        animatorSet.playSequentially(scaleBigAnimatorSet, AnimatorSet().apply { playTogether(scaleSmallAnimatorSet, alphaAnimator) })
        animatorSet.startDelay = delay
        return animatorSet
    }

    private class ProgressUpdateListener(private val lottie: LottieAnimationView) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // The cast holds because getLottieAnim creates the animator with ofFloat.
            lottie.progress = animation.animatedValue as Float
        }
    }

    /**
     * Shows the Lottie when its animator starts and hides it at the end, so it appears only during
     * the burst.
     */
    private class VisibilityAnimatorListener(private val lottie: LottieAnimationView) :
        AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            lottie.setVisible(false)
        }

        override fun onAnimationStart(animation: Animator?) {
            lottie.setVisible(true)
        }
    }

    companion object {
        /**
         * The surrounding spaces are part of the shown text, because startAnim assigns the level
         * string directly to levelTv.
         */
        const val LEVEL_PERFECT = " PERFECT "
        const val LEVEL_GREAT = " GREAT "
        const val LEVEL_GOOD = " GOOD "
        const val LEVEL_OK = " OK "
        const val LEVEL_MISS = " MISS "
    }
}
