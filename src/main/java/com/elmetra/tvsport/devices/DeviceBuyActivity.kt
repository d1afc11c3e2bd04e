/*
 * Shows a QR code for a purchase link, using DeviceManager.enterJumpUrl when the caller passes no
 * link. initViews resolves the link and hands it to createQRImage, which builds the image with
 * QrCodeUtils, records its name, and loads it through Glide with rounded corners. onDestroy
 * deletes the file under that recorded name, so the two methods share qrFileName. The back button
 * closes the screen. The other button posts a DeviceHelper event and opens MainActivity.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import app.devices.DeviceHelper
import app.devices.DeviceManager
import app.util.DisplayUtils
import app.util.QrCodeUtils
import com.elmetra.tvsport.MainActivity
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import org.greenrobot.eventbus.EventBus

/**
 * Describe: 设备购买页
 */
class DeviceBuyActivity : BaseActivity() {

    companion object {
        /**
         * The empty default makes initViews substitute DeviceManager.enterJumpUrl.
         */
        fun start(context: Context, buyLink: String = "") {
            val intent = Intent(context, DeviceBuyActivity::class.java)
            intent.putExtra("buyLink" , buyLink)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_device_buy

    override fun initListeners() {
        findViewById<ElmetraFocusButton>(R.id.activity_device_buy_back_btn)?.setOnClickListener {
            finish()
        }

        // The DeviceHelper event goes out on the default EventBus before MainActivity starts; this
        // activity is not finished here.
        findViewById<ElmetraFocusButton>(R.id.activity_device_buy_all_train_btn)?.setOnClickListener {
            EventBus.getDefault().post(DeviceHelper())
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * Assigned in initViews before createQRImage runs; reading it before initViews throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var buyLinkUrl: String

    /**
     * Stays empty when createQrCode returns null, because createQRImage stores only the returned
     * name.
     */
    private var qrFileName = ""

    override fun initViews() {
        buyLinkUrl = intent?.getStringExtra("buyLink") ?: ""
        if (buyLinkUrl.isEmpty()) {
            buyLinkUrl = DeviceManager.enterJumpUrl
        }
        "mall url: $buyLinkUrl"
        createQRImage(buyLinkUrl)
    }

    /**
     * 生成购买链接二维码
     */
    private fun createQRImage(qrContent: String) {
        val bitmap = QrCodeUtils.createQrCode(qrContent, 1000, 2)
        qrFileName = bitmap?.name ?: ""
        // The 12 passed to DisplayUtils.getDimensionPixels sets the corner radius of the
        // rounded-corner transform.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.getDimensionPixels(12)))

        // The white_60 colour fills the view while loading and on failure; the !! throws if the
        // layout lacks the QR ImageView.
        Glide.with(this)
            .load(bitmap)
            .apply(requestOptions)
            .placeholder(R.color.white_60)
            .error(R.color.white_60)
            .into(findViewById<ImageView>(R.id.activity_device_buy_qr_img)!!)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Uses the name recorded in createQRImage, so the generated QR file is removed once the
        // screen is destroyed.
        QrCodeUtils.deleteFile(qrFileName)
    }
}
