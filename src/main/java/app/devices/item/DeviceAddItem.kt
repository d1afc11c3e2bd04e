package app.devices.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerItem
import com.elmetra.tvsport.R

/**
 * The last card of the personal centre's device list: "添加设备", which tells its listener when clicked.
 */
class DeviceAddItem : RecyclerItem<DeviceAddItem.Holder>() {
    private var itemClick: DeviceAddItemClick? = null

    interface DeviceAddItemClick {
        fun itemClick()
    }

    fun setItemClick(click: DeviceAddItemClick) {
        itemClick = click
    }

    override fun onBind(holder: Holder, position: Int) {
        holder.itemView.setOnClickListener { itemClick?.itemClick() }
    }

    override fun createViewHolder(parent: ViewGroup?): Holder = Holder(inflate2(parent, R.layout.item_device_add))

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
