package com.elmetra.tvsport.account

import com.elmetra.tvsport.runUntil
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.auth.RetrofitFactory
import app.context.UserSession
import com.elmetra.tvsport.R
import com.elmetra.tvsport.member.MemberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendStandIn
import java.time.Duration

/** QR login against the backend stand-in, polled every 3 s, then the success screens. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun setUp() {
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
    }


    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun approvedCodeSavesTheTokenAndTheAutoJumpOpensTheMemberScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            Intent().putExtra("type", "member/btn")).setup().get()
        assertEquals("请在登录成功后购买会员", login.findViewById<TextView>(R.id.login_activity_subtitle).text)
        var approved: String? = null
        assertTrue(runUntil(10) { approved = BackendStandIn.approvePending(); approved != null })
        var next: Intent? = null
        // the status is asked again 3 s after the pending answer
        assertTrue(runUntil(10) { next = nextStarted(); next != null })
        assertEquals(LoginSuccessAutoJumpActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)
        assertTrue(UserSession.isTokenValid())
        assertEquals("u1001", UserSession.userId)

        val jump = Robolectric.buildActivity(LoginSuccessAutoJumpActivity::class.java, next).setup().get()
        assertTrue(runUntil(5) { jump.isFinishing })
        val member = nextStarted()
        assertNotNull(member)
        assertEquals(MemberActivity::class.java.name, member!!.component!!.className)
        assertEquals("导航栏快捷入口", member.getStringExtra("source"))
    }

    @Test
    fun expiredCodeShowsToastAndLogsNobodyIn() {
        UserSession.clearUser()
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("type", "account")).setup()
        runUntil(2) { false } // the pass code is fetched and polled once
        BackendStandIn.passTime(3600)
        assertTrue(runUntil(10) { ShadowToast.getTextOfLatestToast() == "授权码已过期" })
        assertFalse(UserSession.isTokenValid())
        assertEquals(null, nextStarted())
    }
}
