/*
 * Shows a TV account screen with the user's profile, membership line and bound devices, and keeps
 * each device's shown connection state in step with DeviceManager's cached list. Other code in the
 * module fills mUserProfileBean and mMemberInfoBean and calls the internal update methods;
 * setEquipList caches the list and builds one adapter row per device, plus a trailing add-device
 * row. The bind result (bindState) and status changes from BleCenter (onConnectionStatusChange2)
 * find a device's row by its position in the cached list. They patch the cache and that row, then
 * refresh that row.
 */
package com.elmetra.tvsport.account

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.context.UserSession
import app.common.ext.getDimension
import com.elmetra.tvsport.R
import app.account.checkUserLoginState
import app.account.getEquipListData
import com.elmetra.tvsport.devices.DeviceBindFailActivity
import com.elmetra.tvsport.devices.DeviceBindSuccessActivity
import com.elmetra.tvsport.devices.DeviceBuyActivity
import com.elmetra.tvsport.devices.DeviceNotFindActivity
import app.devices.DeviceManager
import app.devices.item.DeviceAddItem
import app.devices.item.DeviceItem
import com.elmetra.tvsport.http.response.EquipBean
import com.elmetra.tvsport.http.response.MemberBean
import com.elmetra.tvsport.http.response.UserProfileBean
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ElmetraFocusConstraintLayer
import com.elmetra.tvsport.widget.ElmetraFocusLayer
import app.connection.LogoutDialog
import app.connection.SearchingEquipDialog
import app.adapter.MultiTypeAdapter
import com.elmetra.tvsport.widget.ui.BaseFragment
import app.ble2.BleCenter
import app.ble.connector.ConnectionStatus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

/**
 * Acts as its own listener for the add row, the search dialog, BleCenter connection events and the
 * logout dialog, so those callbacks come back to the methods below.
 */
class AccountHomeFragment : BaseFragment(), DeviceAddItem.DeviceAddItemClick,
    SearchingEquipDialog.SearchDialogDismissListener, BleCenter.BleConnectionCallback, LogoutDialog.LogoutListener {

    /**
     * Nothing in this class assigns these two. updateUserView and updateMemberView only read them,
     * so they must be set before those calls for the views to show data.
     */
    internal var mUserProfileBean: UserProfileBean? = null
    internal var mMemberInfoBean: MemberBean? = null

    /**
     * One adapter for the fragment's life: initDeviceRv attaches it once and setEquipList refills
     * it, so adapter positions match DeviceManager's list order.
     */
    private val mAdapter = MultiTypeAdapter()

    override fun layoutId(): Int {
        return R.layout.fragment_account_home
    }

    override fun initViews() {

    }

    /**
     * Each view is looked up with a safe cast, so a missing view just skips its listener; the
     * click handlers use context!! and need the fragment attached.
     */
    override fun initListeners() {
        (rootView?.findViewById(R.id.fragment_login_account_info_layer) as ElmetraFocusLayer?)?.apply {
            setOnClickListener {
                LoginActivity.start(this@AccountHomeFragment.context!!, "account")
            }
        }

        (rootView?.findViewById(R.id.fragment_account_bind_btn) as ElmetraFocusButton?)?.apply {
            setOnClickListener {
                // The bind button fetches the equipment list again for the current user, through
                // the account package's extension.
                this@AccountHomeFragment.getEquipListData(UserSession.userId, true)
            }
        }

        (rootView?.findViewById(R.id.fragment_account_buy_btn) as ElmetraFocusButton?)?.apply {
            setOnClickListener {
                DeviceBuyActivity.start(this@AccountHomeFragment.context!!)
            }
        }
        (rootView?.findViewById(R.id.fragment_login_account_info_logged_layer) as ElmetraFocusConstraintLayer?)?.apply {
            setOnClickListener {
                // The fragment is the dialog's listener, so confirming in the dialog ends in
                // logout() below.
                val dialog = LogoutDialog(this@AccountHomeFragment.context!!)
                dialog.setLogoutListener(this@AccountHomeFragment)
                dialog.show()
            }
        }

    }

    /**
     * Clears the session and the cached device list before switching views, so later lookups by
     * product ID find nothing and return -1.
     */
    override fun logout() {
        UserSession.clearUser()
        DeviceManager.clearDeviceList()
        updateUnLoginView()
        SensorsDataTracker.trackEvent(SensorPropertiesBean("退出登录"))
    }

    // 添加设备: a device is bound on the phone; the not-found screen re-fetches the list and offers the ones the TV's
    // Bluetooth link connects (the watch and the band), or the buy screen
    override fun itemClick() {
        DeviceNotFindActivity.start(context!!, arrayListOf("watch", "band"))
    }

    override fun onResume() {
        super.onResume()

        // Runs the login-state check on every resume, so the screen reflects a login or logout
        // done in another activity; a page-view event is tracked each time.
        checkUserLoginState()
        SensorsDataTracker.trackEvent(SensorPropertiesBean("浏览页面", "个人中心"))
    }

    override fun onDestroy() {
        // Unregisters before super so BleCenter no longer delivers status changes to this fragment
        // or its adapter.
        BleCenter.removeConnectionCallback(this)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to visible is tracked, so showing the fragment again counts as a view
        // just like a resume.
        if (!hidden) {
            SensorsDataTracker.trackEvent(SensorPropertiesBean("浏览页面", "个人中心"))
        }
    }

    /**
     * Shows the list and hides both the tip text and the no-device layer, then sets up the
     * RecyclerView if needed.
     */
    internal fun updateEquipListView(equipList: List<EquipBean>) {
        (rootView?.findViewById(R.id.fragment_account_device_rv) as RecyclerView?)?.apply {
            visibility = View.VISIBLE
        }
        (rootView?.findViewById(R.id.fragment_account_device_tip_txt) as TextView?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_no_device_layer) as LinearLayout?)?.apply {
            visibility = View.GONE
        }

        initDeviceRv()

        // Rows are built from the list as returned by DeviceManager.getDeviceState, and
        // setEquipList caches that same list.
        setEquipList(DeviceManager.getDeviceState(equipList))
    }

    /**
     * A productId not in the cached list (index -1) is ignored. Otherwise the row and the cached
     * entry at that index are both set to CONNECTED or DISCONNECTED.
     */
    override fun bindState(isSuccess: Boolean, equipProductId: String, isBackPressed: Boolean) {
        val index = getEquipPositionById(equipProductId)
        if (index < 0) return
        //更新状态
        (mAdapter.getItemAt(index) as DeviceItem).data.equipState =
            if (isSuccess) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
        (mAdapter.getItemAt(index) as DeviceItem).changeBindState(isSuccess)
        mAdapter.notifyItemChanged(index)

        // On failure the fail screen opens only when BLE is supported and the result did not come
        // from a back press; the method returns before the success screen.
        if (!isSuccess) {
            DeviceManager.getDeviceList()?.get(index)?.equipState = ConnectionStatus.DISCONNECTED
            if (BleCenter.bleSupported && !isBackPressed) {
                DeviceBindFailActivity.start(context!!, equipProductId, "account")
            }
            return
        }

        DeviceManager.getDeviceList()?.get(index)?.equipState = ConnectionStatus.CONNECTED
        // The success screen gets the cached device's name, or an empty string if the list or name
        // is null.
        DeviceBindSuccessActivity.start(context!!, DeviceManager.getDeviceList()?.get(index)?.equipName?:"")

    }

    //连接状态回调
    override fun onConnectionStatusChange2(productId: String, status: ConnectionStatus) {
        // Index is looked up on the calling thread and the cache is written there too; only the
        // adapter change goes to the UI thread.
        val index = getEquipPositionById(productId)
        if (getEquipPositionById(productId) < 0) return

        DeviceManager.getDeviceList()?.get(index)?.equipState = status

        // If the fragment has no activity at this point, the row is not updated, though the cache
        // already holds the new status.
        activity?.runOnUiThread {
            (mAdapter.getItemAt(index) as DeviceItem).data.equipState = status
            (mAdapter.getItemAt(index) as DeviceItem).changeDeviceState(status)
            mAdapter.notifyItemChanged(index)
        }

    }

    /**
     * Linear scan of DeviceManager's list, returning the first entry whose productId matches. For
     * example, with devices [A, B] and id B the result is 1, which is also B's adapter row. A null
     * or empty list, or no match, gives -1.
     */
    private fun getEquipPositionById(productId: String): Int {
        val deviceList = DeviceManager.getDeviceList()
        if (deviceList.isNullOrEmpty()) {
            return -1
        }
        var index = 0
        DeviceManager.getDeviceList()!!.forEach {
            if (it.equipProductId == productId) {
                return index
            }
            index++
        }
        return -1
    }


    /**
     * The adapter is cleared and the list cached before rows are added, so list index i and
     * adapter position i name the same device.
     */
    internal fun setEquipList(equipList: List<EquipBean>) {
        //写入缓存
        mAdapter.clearItems()
        DeviceManager.saveDeviceList(equipList)

        val deviceItemList = mutableListOf<MultiTypeAdapter.Item>()
        equipList.forEach {
            val deviceItem = DeviceItem(context!!, it)
            // Each device row gets its own reconnect listener bound to that row.
            deviceItem.itemClick = ReconnectClickListener(deviceItem, this)
            deviceItemList.add(deviceItem)
        }

        mAdapter.appendItems(deviceItemList)

        // The add row is appended last, at position equipList.size. No cache index points at it,
        // so status updates never cast it to DeviceItem.
        val addDevice = DeviceAddItem()
        addDevice.setItemClick(this)
        mAdapter.appendItem(addDevice)

        // Registers for connection status changes each time the list is set; onDestroy removes the
        // registration.
        BleCenter.addConnectionCallback(this)

    }

    /**
     * Logged-out layout: hides the device list and the no-device layer, shows the tip text and the
     * login entry, and hides the profile block.
     */
    private fun updateUnLoginView() {
        (rootView?.findViewById(R.id.fragment_account_device_rv) as RecyclerView?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_device_tip_txt) as TextView?)?.apply {
            visibility = View.VISIBLE
        }
        (rootView?.findViewById(R.id.fragment_account_no_device_layer) as LinearLayout?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_login_account_info_layer) as ElmetraFocusLayer?)?.apply {
            visibility = View.VISIBLE
        }
        (rootView?.findViewById(R.id.fragment_login_account_info_logged_layer) as ElmetraFocusConstraintLayer?)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Swaps the login entry for the profile block, then fills the avatar and name from
     * mUserProfileBean.
     */
    internal fun updateUserView() {
        (rootView?.findViewById(R.id.fragment_login_account_info_layer) as ElmetraFocusLayer?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_login_account_info_logged_layer) as ElmetraFocusConstraintLayer?)?.apply {
            visibility = View.VISIBLE
        }

        (rootView?.findViewById(R.id.fragment_account_img) as ImageView?)?.apply {
            // A null portrait still loads, and the placeholder or error image shows instead,
            // cropped to a circle.
            Glide.with(this@AccountHomeFragment)
                .load(mUserProfileBean?.portrait)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.img_tv_user)
                .error(R.drawable.img_tv_user)
                .into(this)
        }
        (rootView?.findViewById(R.id.fragment_account_name_txt) as TextView?)?.apply {
            // If the profile or nick is null, String.format inserts the text "null" into the name
            // string.
            text =
                String.format(
                    getString(R.string.account_login_user_name),
                    mUserProfileBean?.nick
                )
        }
    }

    /**
     * Does nothing while mMemberInfoBean is null. States 1, 2 and 3 show the member text formatted
     * with endDay; 0 and any other value clear and hide it.
     */
    internal fun updateMemberView() {
        mMemberInfoBean?.let { memberBean ->
            when (memberBean.state) {
                0 -> {
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        text = ""
                    }
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        visibility = View.GONE
                    }
                }
                1 -> {
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        text = String.format(
                            getString(R.string.account_member_automatic_renewal),
                            memberBean.endDay
                        )
                    }
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                2 -> {
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        text = String.format(
                            getString(R.string.account_member_no_automatic_renewal),
                            memberBean.endDay
                        )
                    }
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                3 -> {
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        text = String.format(
                            getString(R.string.account_member_overdue),
                            memberBean.endDay
                        )
                    }
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        visibility = View.VISIBLE
                    }
                }
                else -> {
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        text = ""
                    }
                    (rootView?.findViewById(R.id.fragment_account_member_txt) as TextView?)?.apply {
                        visibility = View.GONE
                    }
                }
            }

            (rootView?.findViewById(R.id.fragment_account_member_img) as ImageView?)?.apply {
                // The member icon appears only for states 1 and 2; for example, state 3 shows the
                // text but hides the icon.
                visibility = if (memberBean.state == 1 || memberBean.state == 2) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Empty layout: only the no-device layer is visible.
     */
    internal fun updateEquipEmptyView() {
        (rootView?.findViewById(R.id.fragment_account_device_rv) as RecyclerView?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_device_tip_txt) as TextView?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_no_device_layer) as LinearLayout?)?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Error layout reuses the tip text and sets it to the network-error message.
     */
    internal fun updateEquipErrorView() {
        (rootView?.findViewById(R.id.fragment_account_device_rv) as RecyclerView?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_device_tip_txt) as TextView?)?.apply {
            visibility = View.VISIBLE
        }
        (rootView?.findViewById(R.id.fragment_account_no_device_layer) as LinearLayout?)?.apply {
            visibility = View.GONE
        }
        (rootView?.findViewById(R.id.fragment_account_device_tip_txt) as TextView?)?.apply {
            text = "网络异常"
        }
    }

    private fun initDeviceRv() {
        (rootView?.findViewById(R.id.fragment_account_device_rv) as RecyclerView?)?.apply {
            // Setup runs only while the adapter or layout manager is unset, so repeated list
            // updates do not add the spacing decoration again.
            if (adapter == null || layoutManager == null) {
                val manager = LinearLayoutManager(context)
                manager.orientation = LinearLayoutManager.HORIZONTAL
                layoutManager = manager
                addItemDecoration(SpacingDecoration())
                setHasFixedSize(true)
                adapter = mAdapter
            }
        }
    }

    // Offers to search for the device again when it is disconnected
    class ReconnectClickListener(
        private val deviceItem: DeviceItem,
        private val fragment: AccountHomeFragment
    ) : DeviceItem.DeviceItemClick {
        /**
         * Only a DISCONNECTED row reacts. It opens the search dialog for that product with the
         * fragment as its dismiss listener; any other state ignores the click.
         */
        override fun onItemClick() {
            when (deviceItem.data.equipState) {
                ConnectionStatus.DISCONNECTED -> {
                    SearchingEquipDialog(
                        fragment.context!!, deviceItem.data.equipProductId, "account")
                        .apply {
                            dismissListener = fragment
                            show()
                        }
                }
                else -> {}
            }
        }
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {

        /**
         * Every row gets a right offset of the fhd_30 dimension, the add row included, spacing the
         * horizontal list.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            outRect.set(0, 0, getDimension(R.dimen.fhd_30).toInt(), 0)
        }

    }
}
