/*
 * Runs a three-second countdown after login and shows the remaining seconds in a text view. When
 * the countdown ends, the "type" extra picks which MemberActivity call to make, and then the
 * screen finishes. initViews reads the extra and starts the timer. onDestroy cancels the timer so
 * onFinish cannot navigate after the screen is gone.
 */
package com.elmetra.tvsport.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer

import com.elmetra.tvsport.R
import com.elmetra.tvsport.member.MemberActivity
import com.elmetra.tvsport.widget.ui.BaseActivity

import kotlinx.android.synthetic.main.activity_account_login_success_auto_jump.*

class LoginSuccessAutoJumpActivity : com.elmetra.tvsport.widget.ui.BaseActivity() {

    // Kept in a field so onDestroy can cancel the running countdown.
    private var timer: CountDownTimer? = null

    // Route key copied from the intent. An empty value matches no branch in onFinish.
    private var type: String = ""

    companion object {
        /**
         * With the default empty type, the countdown ends by finishing this screen without opening
         * MemberActivity.
         */
        fun start(context: Context, type: String = "") {
            val intent = Intent(context, LoginSuccessAutoJumpActivity::class.java)
            intent.putExtra("type", type)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onFinish from calling MemberActivity.start after the user has
        // already left the screen.
        timer?.cancel()
        timer = null
    }

    override fun initListeners() {

    }

    override fun initViews() {
        type = intent?.getStringExtra("type") ?: ""
        // Runs 3000 ms with 1000 ms ticks. onTick divides the remaining milliseconds by 1000 using
        // integer division, so 2999 ms shows as 2.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                // Each known type passes its own fixed string to MemberActivity.start. Any other
                // value, including empty, skips navigation.
                when (type) {
                    "member/detail" -> {
                        MemberActivity.start(this@LoginSuccessAutoJumpActivity, "课程详情页")
                    }
                    "member/dp_ch" -> {
                        MemberActivity.start(this@LoginSuccessAutoJumpActivity, "APP外部跳转-星河")
                    }
                    "member/btn" -> {
                        MemberActivity.start(this@LoginSuccessAutoJumpActivity, "导航栏快捷入口")
                    }
                }

                // Runs after any branch, so the screen always closes when the countdown completes.
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                activity_account_success_auto_jump_timer_txt?.run {
                    text = String.format(this@LoginSuccessAutoJumpActivity.getString(R.string.account_login_success_timer), millisUntilFinished / 1000)
                }
            }
        }.apply { start() }
    }

    override fun layoutId(): Int {
        return R.layout.activity_account_login_success_auto_jump
    }
}
