/*
 * Binds one EquipBean to a list row with a name, a cover image and a connection-state label and
 * icon, and handles clicks but not focus. It works the same way as the choosing row. onBind saves
 * the holder, tags its view with this item and draws the current state. Later calls to
 * changeDeviceState or changeBindState redraw only if that tag still points at this item. Images
 * and drawables come from the Context passed to the constructor, not from the view's own context.
 */
package app.devices.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerItem
import app.ble.connector.ConnectionStatus
import com.elmetra.tvsport.R
import com.elmetra.tvsport.http.response.EquipBean
import com.bumptech.glide.Glide

/**
 * The context is held for the item's lifetime and is used for Glide loading and for resource
 * lookups.
 */
class DeviceItem(var context:Context, val data: EquipBean)
    : RecyclerItem<DeviceItem.Holder>() {
    private var holder  : Holder? = null
    var itemClick  : DeviceItemClick? = null
    interface DeviceItemClick {
        fun onItemClick()
    }

    override fun onBind(holder: Holder, position: Int) {
        this.holder = holder
        // The tag marks this item as the current owner of the recycled view and is checked by
        // identity in both update methods.
        holder.itemView.setTag(R.id.rootLayer, this)
        holder.nameText.text = data.equipName
        // Runs after the tag is set so that the guard in changeDeviceState passes on the first
        // bind.
        changeDeviceState(data.equipState)
        Glide.with(context).load(data.coverImg).placeholder(R.drawable.device_default_bg).error(R.drawable.device_default_bg).into(holder.deviceImage)
        // Only a DISCONNECTED item reacts to a click. It notifies itemClick and shows the
        // connecting text without changing data.equipState, so the real state must come back
        // through changeDeviceState or changeBindState.
        holder.itemView.setOnClickListener {
            if (data.equipState == ConnectionStatus.DISCONNECTED) {
                itemClick?.onItemClick()
                holder.stateText.text = "连接中..."
            }
        }
    }

    override fun createViewHolder(parent: ViewGroup?): Holder {
        return Holder(inflate2(parent, R.layout.item_device))
    }


    fun changeBindState(isBind: Boolean) {
        // Returns early once the holder has been rebound to another item, so late results do not
        // paint the wrong row.
        if (holder?.itemView?.getTag(R.id.rootLayer) !== this) return
        holder?.apply {
            // A false result falls back to the same text that DISCONNECTED shows.
            stateText.text = if (isBind) "已经连接" else "未连接"
            stateImage.background = context.resources.getDrawable( if (isBind) R.drawable.icon_tv_bluetooth else R.drawable.icon_tv_bluetooth_off)
        }
    }

    fun changeDeviceState(status: ConnectionStatus) {
        if (holder?.itemView?.getTag(R.id.rootLayer) !== this) return
        // CONNECTING and DISCONNECTED share the off icon and differ only in their text.
        when(status){
            ConnectionStatus.DISCONNECTED -> {
                holder?.apply {
                    stateText.text = "未连接"
                    stateImage.background = context.resources.getDrawable(R.drawable.icon_tv_bluetooth_off)
                }
            }
            ConnectionStatus.CONNECTING->{
                holder?.apply {
                    stateText.text = "连接中..."
                    stateImage.background = context.resources.getDrawable(R.drawable.icon_tv_bluetooth_off)
                }
            }
            ConnectionStatus.CONNECTED->{
                holder?.apply {
                    stateText.text = "已经连接"
                    stateImage.background = context.resources.getDrawable(R.drawable.icon_tv_bluetooth)
                }
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText  : TextView = RecyclerItem.findView(itemView, R.id.item_account_device_name_txt)
        val stateText  : TextView = RecyclerItem.findView(itemView, R.id.item_account_device_state_txt)
        val stateImage : ImageView = RecyclerItem.findView(itemView, R.id.item_account_device_state_img)
        val deviceImage   : ImageView = RecyclerItem.findView(itemView, R.id.item_account_device_img)
    }
}
