/*
 * Shows the screen for when no suitable device was found. If an EquipInfo was passed in, its
 * product name and image fill the header, and its buy link feeds the buy button. The rebind button
 * fetches the user's equipment list and stores it in DeviceManager. It then shows a toast or moves
 * on to DeviceChooseActivity with the same type list. As a SearchingEquipDialog listener,
 * bindState sends a bind result to the success or failure screen.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.elmetra.base.room.entity.EquipInfo
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import app.connection.SearchingEquipDialog
import com.elmetra.tvsport.widget.ui.BaseActivity
import app.http.UserService
import app.auth.ApiTransformer
import app.context.UserSession
import app.devices.DeviceManager
import app.util.autoDisposableDefault
import app.util.subscribeNet
import app.json.toJson2

class DeviceNotFindActivity : BaseActivity(), SearchingEquipDialog.SearchDialogDismissListener {
    companion object {
        /**
         * The type list travels under "supportDeviceType" and the optional device under "equip".
         * FLAG_ACTIVITY_NEW_TASK is added when the caller is not an Activity, such as an
         * application context, because Android will not start an activity from there without a new
         * task.
         */
        fun start(context: Context, typeList: ArrayList<String>, equip: EquipInfo? = null) {
            val intent = Intent(context, DeviceNotFindActivity::class.java)
            intent.putStringArrayListExtra("supportDeviceType", typeList)
            intent.putExtra("equip", equip)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * This is lazy so the intent is read only after the activity exists, and a missing extra
     * becomes an empty list.
     */
    private val typeList by lazy {
        intent?.getStringArrayListExtra("supportDeviceType") ?: arrayListOf()
    }
    private val equip by lazy {
        intent?.getParcelableExtra<EquipInfo>("equip")
    }

    override fun layoutId(): Int {
        return R.layout.activity_device_not_find
    }

    override fun initViews() {
        // With no equip, the title and image keep their layout defaults.
        equip?.apply {
            findViewById<TextView>(R.id.activity_device_not_find_title_txt).text = equip_product_name
            // The placeholder and the error image are the same drawable, so a loading, failing or
            // null image URL all show it.
            Glide.with(this@DeviceNotFindActivity).load(equip_image).placeholder(R.drawable.img_tv_watch).error(R.drawable.img_tv_watch).into(findViewById<ImageView>(R.id.activity_device_not_find_img))
        }
    }

    override fun initListeners() {
        findViewById<ElmetraFocusButton?>(R.id.activity_device_not_find_rebind_btn)?.setOnClickListener {
            // The loading dialog is shown before the request, and both callbacks below hide it.
            showLoadingDialog()
            getEquipList()
        }
        findViewById<ElmetraFocusButton?>(R.id.activity_device_not_find_buy_btn)?.setOnClickListener {
            // An empty string is passed when there is no equip or no buy link.
            DeviceBuyActivity.start(this, equip?.equip_buy_link ?: "")
        }
    }

    private fun getEquipList() {
        UserService.api().equipList(UserSession.userId)
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet(
                {
                    // The first callback shows the same toast as an empty list.
                    hideLoadingDialog()
                    showToast("您还未绑定设备")
                }, {
                    it.toJson2()
                    // The fetched list is saved with each device's live state before the checks below, so
                    // filterSupportDevice (and the chooser) works on the fresh list.
                    DeviceManager.saveDeviceList(DeviceManager.getDeviceState(it.equipList))
                    DeviceManager.enterJumpUrl = it.enterJumpUrl
                    hideLoadingDialog()
                    // The empty-list check comes first so that "no devices at all" gets its own
                    // toast. For example, two bound devices whose types are not in typeList fall
                    // through to the second toast.
                    when {
                        it.equipList.isEmpty() -> showToast("您还未绑定设备")
                        DeviceManager.filterSupportDevice(typeList).isEmpty() -> showToast("您还没有符合条件的设备")
                        else -> {
                            DeviceChooseActivity.start(this, typeList)
                            // Finishing here means back from the chooser does not return to this
                            // screen.
                            finish()
                        }
                    }
                })
    }

    override fun bindState(isSuccess: Boolean, equipProductId: String, isBackPressed: Boolean) {
        if (isSuccess) {
            DeviceBindSuccessAutoJumpActivity.start(this, DeviceManager.getEquipNameById(equipProductId))
            finish()
        } else {
            // On failure this screen stays beneath the failure screen, while success finishes it.
            DeviceBindFailActivity.start(this, equipProductId)
        }
    }
}
