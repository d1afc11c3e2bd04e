/*
 * Lists the saved devices that match the supported types passed in, in a horizontal row, and lets
 * the user bind or pick one. initVariable builds one DeviceChooseItem per EquipBean in equipList
 * order, so adapter positions match equipList indices, which getEquipPositionById relies on.
 * Clicking a disconnected item opens SearchingEquipDialog with this activity as its dismiss
 * listener. bindState then writes the result to the item, to equipList and to DeviceManager.
 * Clicking a connected item makes it DeviceManager.currentDevice and closes the screen.
 */
package com.elmetra.tvsport.devices

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.connector.ConnectionStatus
import app.common.ext.getDimension
import com.elmetra.tvsport.R
import app.devices.DeviceManager
import app.devices.item.DeviceChooseItem
import com.elmetra.tvsport.http.response.EquipBean
import app.connection.SearchingEquipDialog
import com.elmetra.tvsport.widget.recycleview.MaxLimitRecyclerView
import app.adapter.MultiTypeAdapter
import com.elmetra.tvsport.widget.ui.BaseActivity

/**
 * Describe: 选择设备
 */
class DeviceChooseActivity : BaseActivity() , SearchingEquipDialog.SearchDialogDismissListener{

    companion object {

        fun start(context: Context, typeList: ArrayList<String>) {
            val intent = Intent(context, DeviceChooseActivity::class.java)
            intent.putStringArrayListExtra("supportDeviceType", typeList)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int = R.layout.activity_device_choose

    private val mAdapter = MultiTypeAdapter()
    /**
     * Declared nullable but set to a list here and never set to null in this class, which the !!
     * uses rely on.
     */
    private var equipList: MutableList<EquipBean>? = mutableListOf()

    override fun initVariable() {
        // A missing extra gives an empty type list to DeviceManager.filterSupportDevice.
        val typeList = intent?.getStringArrayListExtra("supportDeviceType") ?: emptyList<String>()

        equipList!!.addAll(DeviceManager.filterSupportDevice(typeList))

        val deviceChooseList = mutableListOf<MultiTypeAdapter.Item>()

        equipList?.forEach { bean ->
            val deviceChooseItem = DeviceChooseItem(bean)
            // Each item gets its own listener holding that item, so a click acts on the bean the
            // item was built from.
            val listener = DeviceItemListener(deviceChooseItem, this, deviceChooseList)
            deviceChooseItem.itemListener = listener
            deviceChooseList.add(deviceChooseItem)
        }

        mAdapter.appendItems(deviceChooseList)
    }

    override fun initViews() {
        findViewById<MaxLimitRecyclerView>(R.id.myDevicesRv)?.let {
            val layoutManager = LinearLayoutManager(it.context)
            // Horizontal orientation lays the device cards out in a single row.
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            it.layoutManager = layoutManager
            it.addItemDecoration(ItemSpacingDecoration())
            it.setHasFixedSize(true)
            it.adapter = mAdapter
        }
    }

    /**
     * Finds the device by product id and returns without change if it is not listed. The item's
     * state, its bind display and DeviceManager's record are then set to CONNECTED or DISCONNECTED
     * to match isSuccess.
     */
    override fun bindState(isSuccess: Boolean, equipProductId: String, isBackPressed: Boolean) {
        val index = getEquipPositionById(equipProductId)
        if (index < 0) {
            return
        }

        (mAdapter.getItemAt(index) as DeviceChooseItem).data.equipState = if (isSuccess) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
        (mAdapter.getItemAt(index) as DeviceChooseItem).changeBindState(isSuccess)
        if (!isSuccess) {
            // On failure, the bean at the same index in equipList is also reset, keeping it in
            // line with the adapter item.
            equipList?.get(index)?.equipState = ConnectionStatus.DISCONNECTED
            DeviceManager.changeEquipStateById(equipProductId, ConnectionStatus.DISCONNECTED)
        } else {
            DeviceManager.changeEquipStateById(equipProductId, ConnectionStatus.CONNECTED)
        }
    }

    /**
     * 找到指定设备的位置
     */
    private fun getEquipPositionById(equipProductId: String): Int {
        // Linear scan that returns the first match, so a duplicate product id always resolves to
        // the earlier entry; no match gives -1.
        equipList!!.forEachIndexed { index, equipBean ->
            if (equipBean.equipProductId == equipProductId) {
                return index
            }
        }
        return -1
    }

    class DeviceItemListener constructor(private val item : DeviceChooseItem, private val activity : DeviceChooseActivity, private val list: MutableList<MultiTypeAdapter.Item>) : DeviceChooseItem.DeviceItemListener {
        override fun onItemClick() {
            // Any state other than DISCONNECTED or CONNECTED makes a click do nothing.
            if (item.data.equipState == ConnectionStatus.DISCONNECTED) {
                val dialog = SearchingEquipDialog(activity, item.data.equipProductId)
                dialog.dismissListener = activity
                dialog.show()
            } else if (item.data.equipState == ConnectionStatus.CONNECTED) {
                // DeviceManager.currentDevice is set before finish, so the previous screen can
                // read the chosen device on return.
                DeviceManager.currentDevice = item.data
                activity.finish()
            }
        }

        /**
         * Scrolls so the focused card moves toward the middle of the visible row. getChildAt
         * counts only visible children, so the focused card is child position - minPos, and its
         * mirror in the visible range is child maxPos - position. With five visible cards 300 px
         * apart at lefts 0, 300, 600, 900 and 1200, focusing position 1 gives (300 - 900) / 2 =
         * -300, and focusing position 3 gives +300.
         */
        override fun onItemFocus(position: Int) {
            val layoutManager = (activity.findViewById<RecyclerView>(R.id.myDevicesRv)?.layoutManager as LinearLayoutManager)
            val minPos = layoutManager.findFirstVisibleItemPosition()
            val maxPos = layoutManager.findLastVisibleItemPosition()
            "当前可见最后一个item位置：$maxPos"
            val lastLeft = activity.findViewById<MaxLimitRecyclerView>(R.id.myDevicesRv)?.getChildAt(position - minPos)?.left
            "left: $lastLeft"


            val firstRight = activity.findViewById<MaxLimitRecyclerView>(R.id.myDevicesRv)?.getChildAt(maxPos - position)?.left

            "right: $firstRight"


            activity.findViewById<MaxLimitRecyclerView>(R.id.myDevicesRv)?.smoothScrollBy((lastLeft!! - firstRight!!) / 2, 0)
        }
    }


    /**
     * Adds the fhd_30 dimension on all four sides of every item, so neighbouring cards end up two
     * margins apart.
     */
    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.set(getDimension(R.dimen.fhd_30).toInt(), getDimension(R.dimen.fhd_30).toInt(),
                    getDimension(R.dimen.fhd_30).toInt(), getDimension(R.dimen.fhd_30).toInt())
        }
    }
}
