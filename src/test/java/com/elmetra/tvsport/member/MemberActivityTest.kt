/*
 * Logs in as u1002 against the backend from BackendStandIn.start() and opens the member screen. It
 * checks what the screen renders from the server: the member state text, plus the plan list with
 * the first plan's name, price, price text size and renewal line and the second plan's price. It
 * then clicks the monthly plan. It expects the store's unpaid answer to appear in the pay text
 * while the state text and MemberManager.isMember() stay unchanged.
 */
package com.elmetra.tvsport.member

import com.elmetra.tvsport.runUntil
import com.elmetra.tvsport.await
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.auth.ApiTransformer
import app.auth.RequestSigner
import app.auth.RetrofitFactory
import app.context.UserSession
import app.http.UserService
import app.member.MemberManager
import com.elmetra.tvsport.R
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import java.time.Duration

/** The member screen shows the server's member state and plans; the store answers unpaid and nothing changes. */
@RunWith(RobolectricTestRunner::class)
class MemberActivityTest {


    /**
     * Fetches a pass code, has the backend approve it for userId, and saves the user token read
     * from the code's status, so later requests run as that user; the base URL property must
     * already be set.
     */
    private fun logIn(userId: String) {
        val code = await(UserService.api().fetchPassCode(RequestSigner.HTTP_CLIENT_KEY).compose(ApiTransformer()))
        assertTrue(BackendStandIn.approve(code.code, userId))
        UserSession.saveUser(await(UserService.api().fetchPassCodeStatus(RequestSigner.HTTP_CLIENT_KEY, code.code)
            .compose(ApiTransformer())).userToken)
    }

    @Test
    fun plansShowAndAnUnpaidAnswerKeepsTheState() {
        // Set before logIn, whose API calls go to this address.
        System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, BackendStandIn.start())
        logIn("u1002")
        val member = Robolectric.buildActivity(MemberActivity::class.java,
            Intent().putExtra("source", "导航栏快捷入口")).setup().get()
        val state = member.findViewById<TextView>(R.id.member_state_txt)
        val plans = member.findViewById<RecyclerView>(R.id.member_sold_rv)
        // The state text and the plan list are filled asynchronously, so both are polled together.
        assertTrue(runUntil(20) { state.text == "会员已于2026-01-01过期" && plans.adapter!!.itemCount == 2 })
        // The adapter can report two items before the rows are laid out, so the child views are
        // polled separately.
        assertTrue(runUntil(5) { plans.childCount == 2 })
        val monthly = plans.getChildAt(0)
        assertEquals("连续包月", monthly.findViewById<TextView>(R.id.memberNameTxt).text.toString())
        assertEquals("19.90", monthly.findViewById<TextView>(R.id.memberPriceTxt).text.toString())
        // 20 dp, converted to pixels once
        assertEquals(20 * member.resources.displayMetrics.density, monthly.findViewById<TextView>(R.id.memberPriceTxt).textSize, 0.01f)
        assertEquals("连续包月 ¥19.90", monthly.findViewById<TextView>(R.id.memberRenewalTxt).text.toString())
        assertEquals("168", plans.getChildAt(1).findViewById<TextView>(R.id.memberPriceTxt).text.toString())

        // Clicking the monthly plan starts its payment, and the store answers unpaid.
        monthly.performClick()
        val pay = member.findViewById<TextView>(R.id.member_pay_txt)
        assertTrue(runUntil(5) { pay.text == "支付未完成：未支付" })
        // An unfinished payment leaves both the state text and membership unchanged.
        assertEquals("会员已于2026-01-01过期", state.text)
        assertFalse(MemberManager.isMember())
    }
}
