/*
 * Confirms a successful device bind with a tip built from the "equipName" extra. The train button
 * posts a DeviceHelper event on the default EventBus and closes the screen. The back button only
 * closes the screen and gets initial focus.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity

import org.greenrobot.eventbus.EventBus

import app.devices.DeviceHelper

import kotlinx.android.synthetic.main.activity_device_bind_success.*

class DeviceBindSuccessActivity : com.elmetra.tvsport.widget.ui.BaseActivity() {

    companion object {
        fun start(context: Context, equipName: String) {
            val intent = Intent(context, DeviceBindSuccessActivity::class.java)
            intent.putExtra("equipName", equipName)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun initListeners() {
        activity_device_bind_success_train_btn?.run {
            onactivity_device_bind_success_train_btn()
        }
        activity_device_bind_success_back_btn?.run {
            onactivity_device_bind_success_back_btn()
        }
    }

    override fun initViews() {
        activity_device_bind_success_equip_tip_txt?.run {
            // Falls back to a fixed default name when the launcher passed no equipName.
            val equipName = this@DeviceBindSuccessActivity.intent?.getStringExtra("equipName") ?: "新设备"
            // getString substitutes equipName into the resource's format argument before the text
            // is set.
            text = String.format(getString(R.string.device_bind_success_tip, equipName))
        }
        activity_device_bind_success_back_btn?.requestFocus()
    }

    override fun layoutId(): Int {
        return R.layout.activity_device_bind_success
    }

    private fun ElmetraFocusButton.onactivity_device_bind_success_train_btn() = setOnClickListener {
        // The event is posted before finish, so subscribers get it while this screen is still
        // closing.
        EventBus.getDefault().post(DeviceHelper())
        finish()
    }

    private fun ElmetraFocusButton.onactivity_device_bind_success_back_btn() = setOnClickListener {
        finish()
    }
}
