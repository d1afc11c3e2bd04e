/*
 * Shows a post-login screen with two buttons. The back button only closes the screen. The train
 * button posts a DeviceHelper event on the default EventBus and then opens MainActivity. Initial
 * focus goes to the back button.
 */
package com.elmetra.tvsport.account

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.elmetra.tvsport.MainActivity
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity

import app.devices.DeviceHelper

import kotlinx.android.synthetic.main.activity_account_login_success.*

import org.greenrobot.eventbus.EventBus

class LoginSuccessActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, LoginSuccessActivity::class.java)
            // A context that is not an Activity, such as an application context, needs
            // FLAG_ACTIVITY_NEW_TASK to launch an activity, so the flag is added only in that
            // case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun initListeners() {
        // The safe call skips wiring when the synthetic view is null, so a layout without this
        // button does not crash.
        activity_account_success_back_btn?.run {
            onactivity_account_success_back_btn()
        }
        activity_account_success_train_btn?.onactivity_account_success_train_btn()

    }

    override fun initViews() {
        // Focusing the back button first gives directional key navigation a starting point on this
        // screen.
        activity_account_success_back_btn?.requestFocus()
    }

    override fun layoutId(): Int {
        return R.layout.activity_account_login_success
    }

    private fun ElmetraFocusButton.onactivity_account_success_back_btn() = setOnClickListener {
        finish()
    }

    private fun ElmetraFocusButton.onactivity_account_success_train_btn() = setOnClickListener {
        // The event is posted before MainActivity starts, and this activity is not finished, so it
        // stays in the back stack under MainActivity.
        EventBus.getDefault().post(DeviceHelper())
        startActivity(Intent(this@LoginSuccessActivity, MainActivity::class.java))
    }
}
