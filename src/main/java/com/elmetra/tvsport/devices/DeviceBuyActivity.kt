package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import app.util.DisplayUtils
import app.util.QrCodeUtils
import com.elmetra.tvsport.MainActivity
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity
import e.b.a.c_2
import e.b.a.q.r.d.e0
import e.b.a.u.h_2

/**
 * Describe: 设备购买页
 */
class DeviceBuyActivity : BaseActivity() {

    companion object {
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

        findViewById<ElmetraFocusButton>(R.id.activity_device_buy_all_train_btn)?.setOnClickListener {
            k.a.a.c_2.f().c(DeviceHelper())
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private lateinit var buyLinkUrl: String

    private var qrFileName = ""

    override fun initViews() {
        buyLinkUrl = intent?.getStringExtra("buyLink") ?: ""
        // An empty or missing link uses DeviceManager's enter jump URL. Calling start() without a
        // link lands here, because its default is "".
        if (buyLinkUrl.isEmpty()) {
            buyLinkUrl = DeviceManager.instance.getEnterJumpUrl()
        }
        "mall url: $buyLinkUrl"
        createQRImage(buyLinkUrl)
    }

    /**
     * 生成购买链接二维码
     */
    private fun createQRImage(qrContent: String) {
        val bitmap = QrCodeUtils.createQrCode(qrContent, 1000, 2)
        // The name is kept so onDestroy can delete the QR file. It stays empty if no bitmap was
        // created.
        qrFileName = bitmap?.name ?: ""
        val requestOptions = h_2.c(e0(DisplayUtils.getDimensionPixels(12)))

        // The layout must contain the QR image view, or the !! below throws.
        c_2.a(this)
            .a(bitmap)
            .a(requestOptions)
            .e(R.color.white_60)
            .b(R.color.white_60)
            .a(findViewById<ImageView>(R.id.activity_device_buy_qr_img)!!)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes the QR file that createQRImage produced for this page.
        QrCodeUtils.deleteFile2(qrFileName)
    }
}
