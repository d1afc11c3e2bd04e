/*
 * Shows a bind-success message naming the device, then closes itself after a three-second
 * countdown. start passes the device name as an extra, and initViews reads it and starts a
 * CountDownTimer that refreshes a countdown label every second and calls finish when it runs out.
 * onDestroy cancels that timer so it cannot call finish on a destroyed screen.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity

/**
 * Describe: 绑定成功提示页
 *
 * 3s自动跳转
 */
class DeviceBindSuccessAutoJumpActivity : BaseActivity() {

    companion object {
        fun start(context: Context, equipName: String) {
            val intent = Intent(context, DeviceBindSuccessAutoJumpActivity::class.java)
            intent.putExtra("equipName", equipName)
            // Starting an activity from a non-Activity context (an application or service)
            // requires NEW_TASK, because there is no task to join.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var timer: CountDownTimer? = null

    override fun layoutId(): Int = R.layout.activity_device_bind_success_auto_jump

    override fun onDestroy() {
        super.onDestroy()

        timer?.cancel()
        timer = null
    }

    override fun initViews() {
        val tipTv = findViewById<TextView>(R.id.activity_device_bind_success_auto_jump_tip_txt)
        tipTv?.let {
            // A missing extra falls back to the default label "新设备", so the tip text always has a
            // name to format.
            val equipName = intent?.getStringExtra("equipName") ?: "新设备"
            it.text = String.format(getString(R.string.device_bind_success_tip, equipName))
        }

        // 3000 ms total at 1000 ms steps; each tick shows whole seconds left by integer division,
        // so a tick with 2400 ms remaining shows 2.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timerTv = findViewById<TextView>(R.id.activity_device_bind_success_auto_jump_timer_txt)
                timerTv?.text = String.format(getString(R.string.account_login_success_timer), millisUntilFinished / 1000)
            }

            override fun onFinish() {
                finish()
            }
        }
        timer?.start()
    }

    override fun initListeners() {

    }
}
