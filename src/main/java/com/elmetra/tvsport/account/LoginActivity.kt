/*
 * Runs a QR-code login. On every resume it requests a pass code and auth URL, renders the URL as a
 * QR image, then polls the code's status every three seconds until the status is no longer
 * pending. The type extra defaults to training; it picks the subtitle text and which success
 * screen follows login. The state shared along this chain is the current code, the QR file name
 * removed in onDestroy, and a single retry timer that each new request or poll cancels before
 * replacing.
 */
package com.elmetra.tvsport.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.auth.ApiTransformer
import app.auth.RequestSigner
import app.common.setVisible
import app.context.UserSession
import app.json.toJson2
import app.http.UserService
import app.util.DisplayUtils
import app.util.QrCodeUtils
import app.util.autoDisposableDefault
import app.util.subscribeNet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ui.BaseActivity

class LoginActivity : BaseActivity() {
    private var qrFileName = ""
    private var retryTimer: CountDownTimer? = null

    override val layoutId: Int
        get() = R.layout.activity_account_login

    override fun initViews() {
        // A missing extra falls back to "training", the same default that start uses.
        type = this.intent?.getStringExtra("type") ?: "training"
        when (type) {
            "member/detail", "member/dp_ch", "member/btn" -> {
                findViewById<TextView>(R.id.login_activity_subtitle).apply {
                    setVisible(true)
                    text = "请在登录成功后购买会员"
                }
            }

            "training" -> {
                findViewById<TextView>(R.id.login_activity_subtitle).apply {
                    setVisible(true)
                    text = "请在登录成功后训练"
                }
            }

            else -> {
                findViewById<TextView>(R.id.login_activity_subtitle).setVisible(false)
            }
        }

    }

    override fun initListeners() {

    }

    private var authUrl: String = ""
    private var code: String = ""
    private var type = ""

    override fun onResume() {
        super.onResume()
        // Requesting on every resume produces a fresh code and QR image when the user comes back
        // to the screen.
        getPassCode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The QR image is written to a file, so the last generated file is deleted here.
        QrCodeUtils.deleteFile(qrFileName)
        // Cancelling stops a pending poll from firing after the activity is gone.
        retryTimer?.cancel()
    }

    /**
     * 1、获取授权码+授权网址
     */
    private fun getPassCode() {
        showLoadingDialog()
        UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY)
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet({
                // On success the loading dialog is hidden inside createQRImage instead.
                hideLoadingDialog()
            }) {
                val logMessage = "getPassCode success, ${it.toJson2()}"
                authUrl = it.authUrl
                code = it.code
                createQRImage(authUrl)
                // Drops any poll still scheduled for an earlier code before polling the new one.
                retryTimer?.cancel()
                getPassCodeStatus()
            }
    }

    /**
     * 2、获取授权码状态
     */
    private fun getPassCodeStatus() {
        // With no code fetched yet there is nothing to poll.
        if (code.isEmpty()) {
            return
        }
        UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code)
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet({
            }) {
                val logMessage = "getPassCodeStatus success, " + it.toJson2()
                // Status 1 logs the user in, 0 schedules another poll, and 2 shows an expiry
                // toast; 2 or any other value ends polling until the next resume.
                if (it.authStatus == 1) {
                    UserSession.saveUser(it.userToken)
                    val userLogMessage = "save login user: ${
                        it.userToken.toJson2()
                    }"
                    // "account" goes to LoginSuccessActivity, "training" goes to the auto-jump
                    // screen with no type, and any other type, for example "member/detail", is
                    // passed on to it.
                    when (type) {
                        "account" ->
                            LoginSuccessActivity.start(this@LoginActivity)

                        "training" -> {
                            LoginSuccessAutoJumpActivity.start(this@LoginActivity)
                        }

                        else ->
                            LoginSuccessAutoJumpActivity.start(
                                this@LoginActivity,
                                type
                            )
                    }
                    // Finishing after starting the next screen keeps back navigation from
                    // returning to the QR code.
                    finish()

                    SensorsDataTracker.recordFirstTvLogin()
                    SensorsDataTracker.trackEvent(SensorPropertiesBean("登录"))
                } else if (it.authStatus == 0) {
                    retryGet()
                } else if (it.authStatus == 2) {
                    showToast("授权码已过期")
                }
            }
    }

    /**
     * 一定时间后自动重新获取状态
     */
    private fun retryGet() {
        // Only one timer may run, so repeated polls never stack.
        retryTimer?.cancel()
        // Runs 3000 ms with 1000 ms ticks. The ticks do nothing, so each pending status leads to
        // one poll about three seconds later.
        retryTimer = object : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                getPassCodeStatus()
            }
        }
        retryTimer?.start()
    }

    /**
     * 生成二维码图片
     */
    private fun createQRImage(qrContent: String) {
        // When no file is returned, qrFileName stays empty and Glide falls back to the error
        // drawable.
        val qrImgPath = QrCodeUtils.createQrCode(qrContent, 1000, 2)
        qrFileName = qrImgPath?.name ?: ""
        // The 12 dp corner radius is converted to pixels before rounding the image.
        val requestOptions = RequestOptions.bitmapTransform(
            RoundedCorners(
                DisplayUtils.dp2px(12)
            )
        )
        Glide.with(this).load(qrImgPath).apply(requestOptions)
            .placeholder(R.drawable.layer_blue_bg)
            .error(R.drawable.layer_blue_bg)
            .into(findViewById<ImageView>(R.id.login_activity_qr_img)!!)
        hideLoadingDialog()
    }

    companion object {
        fun start(context: Context, type: String = "training") {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("type", type)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
