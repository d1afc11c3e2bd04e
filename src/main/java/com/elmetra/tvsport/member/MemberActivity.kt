/*
 * The member text is drawn first from MemberManager's cached state and then replaced by the
 * memberInfo response. The plans come from memberItems as horizontal cards, and a click on a card
 * starts a PayManager payment. A successful payment triggers getMemberInfo again. Both requests
 * end with the activity's lifecycle through autoDisposableDefault, and any error shows as a toast.
 * The caller's source tag travels into the analytics events and the pay call.
 */
package com.elmetra.tvsport.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.MultiTypeAdapter
import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.auth.ApiTransformer
import app.context.UserSession
import app.http.UserService
import app.member.MemberManager
import app.member.item.MemberSoldItem
import app.pay.sdk.PayCallback
import app.pay.sdk.PayManager
import app.util.autoDisposableDefault
import app.util.subscribeNet
import com.elmetra.tvsport.R
import com.elmetra.tvsport.http.response.MemberBean
import com.elmetra.tvsport.http.response.MemberSoldItemBean
import com.elmetra.tvsport.widget.ui.BaseActivity

/**
 * Member screen: the user's member state and the plans on sale; a plan is bought through the TV store's
 * pay SDK (PayManager), and the member state is only ever the server's.
 */
class MemberActivity : BaseActivity(), MemberSoldItem.MemberSoldItemListener {
    private val adapter = MultiTypeAdapter()
    /**
     * The caller's tag from the "source" extra, or an empty string if the extra is absent.
     */
    private var source = ""

    override fun layoutId() = R.layout.activity_member

    override fun initViews() {
        source = intent?.getStringExtra("source") ?: ""
        findViewById<RecyclerView>(R.id.member_sold_rv).apply {
            layoutManager = LinearLayoutManager(this@MemberActivity, RecyclerView.HORIZONTAL, false)
            adapter = this@MemberActivity.adapter
        }
        // The cached state fills the text while the request runs; getMemberInfo overwrites it when
        // the server answers.
        updateMemberView(MemberManager.getMember())
        SensorsDataTracker.trackEvent(SensorPropertiesBean("浏览", "会员页", "", source))
        getMemberInfo()
        UserService.api().memberItems()
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet({ showToast(it) }) { bean ->
                adapter.clearItems()
                bean.items.forEach { adapter.addItem(MemberSoldItem(this, it).apply { itemListener = this@MemberActivity }) }
                adapter.notifyDataSetChanged()
                // This is posted so that it runs after layout, once the first card view exists.
                // With no plans, getChildAt(0) is null and nothing gets focus.
                findViewById<RecyclerView>(R.id.member_sold_rv).post {
                    findViewById<RecyclerView>(R.id.member_sold_rv).getChildAt(0)?.requestFocus()
                }
            }
    }

    private fun getMemberInfo() {
        UserService.api().memberInfo(UserSession.userId)
            .compose(ApiTransformer())
            .autoDisposableDefault(this)
            .subscribeNet({ showToast(it) }) {
                // The state is saved first, so the next opening of this screen starts from this
                // state.
                MemberManager.saveMember(it)
                updateMemberView(it)
            }
    }

    private fun updateMemberView(member: MemberBean?) {
        // A null member (nothing cached) or any state other than 1 to 3 falls to member_none.
        // State 3, for example, shows the overdue text with endDay.
        findViewById<TextView>(R.id.member_state_txt).text = when (member?.state) {
            1 -> getString(R.string.account_member_automatic_renewal, member.endDay)
            2 -> getString(R.string.account_member_no_automatic_renewal, member.endDay)
            3 -> getString(R.string.account_member_overdue, member.endDay)
            else -> getString(R.string.member_none)
        }
    }

    /**
     * Focus changes on a card do nothing on this screen.
     */
    override fun onItemFocusChange(data: MemberSoldItemBean.SoldItemBean, hasFocus: Boolean) {
    }

    override fun onItemClick(data: MemberSoldItemBean.SoldItemBean) {
        SensorsDataTracker.trackEvent(SensorPropertiesBean("点击", "会员页", "", data.name))
        findViewById<TextView>(R.id.member_pay_txt).text = getString(R.string.member_paying, data.name)
        // Prices are in cents. A promotionPrice of 1990 wins over a price of 2590, while a
        // promotionPrice of 0 charges the price.
        val price = if (data.promotionPrice > 0) data.promotionPrice else data.price
        // The order id is the user id, a dash, then the current milliseconds, so two purchases by
        // one user differ by their time.
        PayManager.pay(
            System.getProperty("elmetra.pay.appKey", PayManager.EMPTY), data.name, price.toString(),
            UserSession.userId + "-" + System.currentTimeMillis(), UserSession.userId, data.itemType.toString(),
            data.renewType.toString(), source, PayManager.EMPTY, PayManager.EMPTY, PayManager.EMPTY, PayManager.EMPTY,
            object : PayCallback {
                override fun onSuccess(content: String?) {
                    // runOnUiThread puts the text change and the reload on the main thread, where
                    // views must be touched.
                    runOnUiThread {
                        findViewById<TextView>(R.id.member_pay_txt).text = getString(R.string.member_pay_done)
                        getMemberInfo()
                    }
                }

                override fun onError(message: String?) {
                    runOnUiThread {
                        // A null message leaves the reason blank in the failure text.
                        findViewById<TextView>(R.id.member_pay_txt).text = getString(R.string.member_pay_failed, message ?: "")
                    }
                }
            })
    }

    companion object {
        fun start(context: Context, source: String) {
            val intent = Intent(context, MemberActivity::class.java)
            intent.putExtra("source", source)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
