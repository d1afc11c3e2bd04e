/*
 * Plays the launch animation and, when the Lottie animation ends, opens MainActivity if
 * NOTICE_FOR_USE is true or NoticeForUseMainActivity otherwise. It then finishes itself. A start
 * event is tracked when the views are set up. A logo is shown only for one channel.
 */
package com.elmetra.tvsport

import android.animation.Animator
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.common.Channel
import app.common.setVisible
import app.context.AppContextHolder
import app.util.KeyValueStore
import com.elmetra.tvsport.widget.ui.BaseActivity

class SplashActivity : BaseActivity() {
    override fun initViews() {
        findViewById<ImageView>(R.id.dangbeiLogo).apply {
            // The logo is visible only when sourceId, read as an Int, equals that channel's value.
            setVisible(AppContextHolder.sourceId.toInt() == Channel.DANG_BEI.value)
        }
        findViewById<LottieAnimationView>(R.id.splashLottie).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {

            }

            // Routing happens only here, because the cancel, repeat and start callbacks are empty.
            override fun onAnimationEnd(animator: Animator?) {
                // The default of false sends a first launch to the notice screen.
                val noticeForUse = KeyValueStore().getBoolean("NOTICE_FOR_USE", false)
                if (noticeForUse) {
                    MainActivity.start(this@SplashActivity)
                } else {
                    NoticeForUseMainActivity.start(this@SplashActivity)
                }
                this@SplashActivity.finish()
            }

            override fun onAnimationCancel(animator: Animator?) {

            }

            override fun onAnimationStart(animator: Animator?) {

            }

        })
        SensorsDataTracker.trackEvent(SensorPropertiesBean("启动"))
    }

    override val layoutId: Int
        get() = R.layout.activity_splash
}
