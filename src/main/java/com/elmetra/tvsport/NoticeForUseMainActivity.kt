/*
 * Shows the terms-of-use consent screen and stores the user's choice as the NOTICE_FOR_USE flag in
 * KeyValueStore, which SplashActivity reads to decide whether to show this screen again. Agreeing,
 * either directly or from the refusal dialog, stores true, opens MainActivity and finishes this
 * screen. Confirming the refusal stores false and only finishes. The two agreement buttons open
 * their matching web pages in WebViewActivity.
 */
package com.elmetra.tvsport

import android.content.Context
import android.content.Intent
import android.view.View
import app.connection.ConfirmDialog
import app.util.KeyValueStore
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity
import com.elmetra.tvsport.widget.ui.WebViewActivity

class NoticeForUseMainActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NoticeForUseMainActivity::class.java))
        }
    }

    override fun initListeners() {
        // Refusing does not decide at once; it opens a confirmation dialog whose second action
        // still lets the user agree.
        findViewById<ElmetraFocusButton>(R.id.refuseBt).setOnClickListener(RefuseClickListener(this))
        findViewById<ElmetraFocusButton>(R.id.agreeBt).setOnClickListener {
            KeyValueStore().putBoolean("NOTICE_FOR_USE", true)
            jumpToMainActivity()
        }

        findViewById<ElmetraFocusButton>(R.id.userAgreementBtn).setOnClickListener {
            WebViewActivity.start(
                this,
                "https://www.fitness-app.example/h5/tv-web/description/userAgreement"
            )
        }

        findViewById<ElmetraFocusButton>(R.id.privacyAgreementBtn).setOnClickListener {
            WebViewActivity.start(
                this,
                "https://www.fitness-app.example/h5/tv-web/description/privacyAgreement"
            )
        }
    }

    /**
     * Holds the activity so the dialog callbacks can call finish and the private
     * jumpToMainActivity, which a nested class may reach.
     */
    class RefuseClickListener(private val activity: NoticeForUseMainActivity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            ConfirmDialog(activity,
                "拒绝后无法使用运动宝，您真的确定吗？",
                "确定并退出",
                "我已阅读并同意",
                {
                    // Storing false means the next launch shows this screen again, because
                    // SplashActivity treats false as not yet agreed.
                    KeyValueStore().putBoolean("NOTICE_FOR_USE", false)
                    activity.finish()
                }, {
                    KeyValueStore().putBoolean("NOTICE_FOR_USE", true)
                    activity.jumpToMainActivity()
                }).show()
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_notice_for_use_main

    override fun initViews() {
        // Focus-based navigation starts on the agree button.
        findViewById<ElmetraFocusButton>(R.id.agreeBt).requestFocus()
    }

    private fun jumpToMainActivity() {
        MainActivity.start(this)
        // Finishing means back from MainActivity does not return to the notice.
        finish()
    }
}
