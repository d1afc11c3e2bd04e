/*
 * Shown after a device bind fails. The rebind button opens a SearchingEquipDialog for the stored
 * product id, and this activity registers as the dialog's dismiss listener. When bindState reports
 * success, the fragment_type extra picks the next screen: "training" goes to the auto-jump success
 * screen, "account" goes to the manual success screen, and this activity finishes in both cases.
 * On failure, or with any other fragment_type, the screen stays open for another try.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity

import app.connection.SearchingEquipDialog

import app.devices.DeviceManager

import kotlinx.android.synthetic.main.activity_device_bind_fail.*

class DeviceBindFailActivity : com.elmetra.tvsport.widget.ui.BaseActivity(), SearchingEquipDialog.SearchDialogDismissListener {

    companion object {
        /**
         * fragment_type defaults to "training", which leads a successful rebind to the auto-jump
         * success screen.
         */
        fun start(context: Context, equipProductId: String, fragment_type:String = "training") {
            val intent = Intent(context, DeviceBindFailActivity::class.java)
            intent.putExtra("equipProductId", equipProductId)
            intent.putExtra("fragment_type", fragment_type)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    //设备productId
    private lateinit var equipProductId: String
    //fragment来源页面
    private var fragmentType: String = ""



    override fun initListeners() {
        activity_device_bind_fail_rebind_btn?.run {
            onactivity_device_bind_fail_rebind_btn()
        }
    }

    override fun initViews() {
        // A missing extra becomes an empty id. equipProductId is lateinit, so reading it before
        // this assignment would throw.
        equipProductId = intent?.getStringExtra("equipProductId") ?: ""
        // Falls back to "training", the same default as start.
        fragmentType = intent?.getStringExtra("fragment_type") ?: "training"
    }

    override fun layoutId(): Int {
        return R.layout.activity_device_bind_fail
    }

    private fun ElmetraFocusButton.onactivity_device_bind_fail_rebind_btn() = setOnClickListener {
        // Each click builds a new dialog with this activity set as its listener, so the result of
        // every attempt reaches bindState.
        val searchingDialog = SearchingEquipDialog(this@DeviceBindFailActivity, equipProductId)
        searchingDialog.dismissListener = this@DeviceBindFailActivity
        searchingDialog.show()
    }

    // Only a successful bind acts. A failure, or a fragmentType other than "training" or
    // "account", leaves this screen open for another try.
    override fun bindState(isSuccess: Boolean, equipProductId: String, isBackPressed: Boolean) {
        val message = "$equipProductId bind $isSuccess"
        if (isSuccess) {

            when(fragmentType){
                "training" ->{
                    // DeviceManager.getEquipNameById converts the product id into the name that
                    // the success screen displays.
                    DeviceBindSuccessAutoJumpActivity.start(this, DeviceManager.getEquipNameById(equipProductId))
                    finish()
                }
                "account" ->{
                    DeviceBindSuccessActivity.start(this, DeviceManager.getEquipNameById(equipProductId))
                    finish()
                }
            }

        }
    }
}
