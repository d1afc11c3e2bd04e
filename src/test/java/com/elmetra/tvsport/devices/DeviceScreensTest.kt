/*
 * Drives the device screens under Robolectric, against the backend that BackendStandIn.start()
 * serves and a FakeWatch installed as the BLE peer. The first test logs in as u1002 and then
 * follows the app screen by screen. Each next activity is built from the intent the previous one
 * asked Robolectric to start. The other tests each build one screen. They then either advance the
 * main looper's clock by a set time or poll with runUntil until the expected view state appears.
 */
package com.elmetra.tvsport.devices

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.ApiTransformer
import app.auth.RequestSigner
import app.auth.RetrofitFactory
import app.context.UserSession
import app.devices.DeviceManager
import app.http.UserService
import com.elmetra.tvsport.R
import com.elmetra.tvsport.await
import com.elmetra.tvsport.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.Duration
import javax.imageio.ImageIO
import standin.backend.BackendStandIn
import standin.ble.FakeWatch

/** Not found (re-fetch) → choose → bind the fake watch over BLE → it becomes the current device; a watch that does not answer → fail (rebind); the auto-jump screen closes; the buy screen's QR. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {
    @Test
    fun notFoundRefetchesThenTheChosenWatchIsBoundAndBecomesTheCurrentDevice() {
        // Points RetrofitFactory at the address BackendStandIn.start() returns, so the pass-code
        // calls below reach that backend.
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
        val code = await(UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).compose(ApiTransformer()))
        // Approving the code as u1002 plays the phone's part of the login; the status fetch after
        // it yields that user's token, which saveUser keeps as the session for the screens'
        // requests.
        assertTrue(BackendStandIn.approve(code.code, "u1002"))
        UserSession.saveUser(await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code)
            .compose(ApiTransformer())).userToken)
        // Installed before any screen is built, so the scan and connect of the bind flow find this
        // watch; its productId is the id the backend entry and the final assertion share.
        val watch = FakeWatch.install()

        val notFound = Robolectric.buildActivity(DeviceNotFindActivity::class.java,
            Intent().putStringArrayListExtra("supportDeviceType", arrayListOf("watch", "band"))).setup().get()
        val rebind = notFound.findViewById<View>(R.id.activity_device_not_find_rebind_btn)
        rebind.performClick()
        // On the first click u1002 has no bound equipment yet, so the screen only shows the
        // not-bound toast and starts nothing; runUntil reports whether the check came true within
        // its limit.
        assertTrue(runUntil(10) { ShadowToast.getTextOfLatestToast() == "您还未绑定设备" })
        // the phone binds the watch; rebind fetches the list again and opens the chooser
        BackendStandIn.bindEquip("u1002", watch.productId, "运动手表 W1", "watch")
        rebind.performClick()
        var next: Intent? = null
        // The lambda keeps the started intent in next, which the chooser is built from;
        // getNextStartedActivity also takes it off the queue.
        assertTrue(runUntil(10) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null })
        assertTrue(notFound.isFinishing)

        val choose = Robolectric.buildActivity(DeviceChooseActivity::class.java, next).setup().get()
        // The first laid-out row, there because setup() ran a layout pass; it is the one equipment
        // bound above.
        val item = choose.findViewById<RecyclerView>(R.id.myDevicesRv).getChildAt(0)
        val state = item.findViewById<TextView>(R.id.myDeviceStateTxt)
        assertEquals("运动手表 W1", item.findViewById<TextView>(R.id.myDeviceTxt).text)
        assertEquals("未连接", state.text)
        // The first click on an unconnected row connects the watch, and the state text changes
        // once the link is up.
        item.performClick()
        assertTrue(runUntil(10) { state.text == "已经连接" })
        assertTrue(watch.isConnected)
        // A second click on the now-connected row selects it: the chooser finishes and
        // DeviceManager's current device carries the watch's product id.
        item.performClick()
        assertTrue(choose.isFinishing)
        assertEquals(watch.productId, DeviceManager.currentDevice!!.equipProductId)
    }

    @Test
    fun aWatchThatDoesNotAnswerEndsOnTheFailScreenAndRebindBindsItOnceItAnswers() {
        // A silent watch ignores connection attempts, so every attempt the app makes times out.
        val watch = FakeWatch.install().apply { silent = true }
        val fail = Robolectric.buildActivity(DeviceBindFailActivity::class.java, Intent()
            .putExtra("equipProductId", watch.productId).putExtra("fragment_type", "account")).setup().get()
        val rebind = fail.findViewById<View>(R.id.activity_device_bind_fail_rebind_btn)
        rebind.performClick()
        val search = ShadowDialog.getLatestDialog()
        assertTrue(search.isShowing)
        // the app gives up after three connect attempts of 15 s (4 s apart)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50))
        // After giving up, the app closes the search dialog, keeps the fail screen open and starts
        // no other screen.
        assertFalse(search.isShowing)
        assertFalse(fail.isFinishing)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // the watch answers again: rebind connects it and opens the success screen
        watch.silent = false
        rebind.performClick()
        // This time the connection succeeds, the fail screen finishes, and the success screen is
        // the activity it started.
        assertTrue(runUntil(10) { watch.isConnected && fail.isFinishing })
        assertEquals(DeviceBindSuccessActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theAutoJumpScreenCountsDownAndClosesAfterThreeSeconds() {
        val jump = Robolectric.buildActivity(DeviceBindSuccessAutoJumpActivity::class.java,
            Intent().putExtra("equipName", "运动手表 W1")).setup().get()
        // The tip is the equipName extra followed by the success text.
        assertEquals("运动手表 W1绑定成功", jump.findViewById<TextView>(R.id.activity_device_bind_success_auto_jump_tip_txt).text)
        // At 1.5 s the timer text is checked while the screen is still open; 1.6 s more brings the
        // clock to 3.1 s, past the three seconds, and by then the screen has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("1秒后自动跳转", jump.findViewById<TextView>(R.id.activity_device_bind_success_auto_jump_timer_txt).text)
        assertFalse(jump.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertTrue(jump.isFinishing)
    }

    @Test
    fun theBuyScreenShowsTheShopLinkAsQrCode() {
        val buy = Robolectric.buildActivity(DeviceBuyActivity::class.java,
            Intent().putExtra("buyLink", "https://shop.example/tv/w1")).setup().get()
        val qr = buy.findViewById<ImageView>(R.id.activity_device_buy_qr_img)
        // The QR image is set asynchronously, so the test polls until the view holds a
        // BitmapDrawable.
        assertTrue(runUntil(10) { qr.drawable is BitmapDrawable })
        // the image it shows is the QR file the screen wrote (the TV's graphics here don't draw pixels into views)
        val image = ImageIO.read(buy.filesDir.listFiles()!!.single { it.name.endsWith(".png") })
        // The file's ARGB pixels go through ZXing's luminance source and hybrid binarizer, and
        // decoding must return the buyLink extra unchanged.
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        val luminance = RGBLuminanceSource(image.width, image.height, pixels)
        assertEquals("https://shop.example/tv/w1", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(luminance))).text)
    }
}
