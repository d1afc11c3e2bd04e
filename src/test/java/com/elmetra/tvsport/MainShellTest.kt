package com.elmetra.tvsport

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.ApiTransformer
import app.auth.RequestSigner
import app.auth.RetrofitFactory
import app.context.UserSession
import app.devices.DeviceManager
import app.util.DeviceIdProvider
import app.http.UserService
import com.elmetra.tvsport.account.AccountHomeFragment
import com.elmetra.tvsport.account.LoginActivity
import com.elmetra.tvsport.widget.NavigationTab
import device.identity.net.HttpClient
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import java.time.Duration

/** The main shell's tabs and member shortcut; the personal centre against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun identityServer() { // before the app's onCreate, which reports the device's identity
            System.setProperty(HttpClient.BASE_URL_PROPERTY, BackendStandIn.start())
        }
    }

    @Before
    fun setUp() {
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
    }



    private fun openPersonalCentre(main: MainActivity): AccountHomeFragment {
        val tab = main.findViewById<NavigationTab>(R.id.fragment_main_tab)
        tab.requestFocus()
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT))
        shadowOf(Looper.getMainLooper()).idle()
        val shell = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!
        return shell.childFragmentManager.fragments.filterIsInstance<AccountHomeFragment>().single { it.isVisible }
    }

    @Test
    fun rightOpensThePersonalCentreAndTheMemberShortcutAsksForLoginWhenLoggedOut() {
        UserSession.clearUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the tab titles take the layout's size in pixels
        val title = main.findViewById<NavigationTab>(R.id.fragment_main_tab).getChildAt(0) as TextView
        assertEquals(main.resources.getDimension(R.dimen.fhd_35), title.textSize, 0.01f)
        // the app reported its identity at start: the stored id is the stand-in's answer
        assertTrue(runUntil(10) { DeviceIdProvider.deviceId().length > 5 && DeviceIdProvider.deviceId() == BackendStandIn.answeredDeviceId })
        val account = openPersonalCentre(main)
        assertEquals(View.VISIBLE, account.requireView().findViewById<View>(R.id.fragment_login_account_info_layer).visibility)

        main.findViewById<View>(R.id.memberBtn).performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("member/btn", next.getStringExtra("type"))
    }

    @Test
    fun loggedInShowsProfileMemberStateAndDevicesAndLogoutClearsThem() {
        val code = await(UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).compose(ApiTransformer()))
        assertTrue(BackendStandIn.approve(code.code, "u1001"))
        UserSession.saveUser(await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code)
            .compose(ApiTransformer())).userToken)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = openPersonalCentre(main).requireView()
        val devices = view.findViewById<RecyclerView>(R.id.fragment_account_device_rv)
        assertTrue(runUntil(10) {
            view.findViewById<TextView>(R.id.fragment_account_name_txt).text == "小明" &&
                devices.visibility == View.VISIBLE && devices.childCount == 3
        })
        assertEquals("会员自动续费中，2027-03-31到期", view.findViewById<TextView>(R.id.fragment_account_member_txt).text)
        assertEquals("运动手表 W1", devices.getChildAt(0).findViewById<TextView>(R.id.item_account_device_name_txt).text)
        assertEquals(2, DeviceManager.getDeviceList()!!.size)

        view.findViewById<View>(R.id.fragment_login_account_info_logged_layer).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmFirstBtn).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fragment_login_account_info_layer).visibility)
        assertEquals(View.GONE, devices.visibility)
        assertTrue(!UserSession.isTokenValid() && DeviceManager.getDeviceList()!!.isEmpty())
    }
}
