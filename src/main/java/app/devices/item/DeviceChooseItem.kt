/*
 * Binds one EquipBean to a row of a RecyclerItem-based list and shows the equipment's name, cover
 * image and connection state, with a focus callback as well as a click callback. onBind stores the
 * holder, tags its view with this item and then draws the state. The item's listener gets the
 * clicks and the focus changes. Outside code can later call changeDeviceState or changeBindState
 * to refresh the status text and icon. Those updates apply only while the holder's view still
 * carries this item's tag, so a recycled row that now shows another item is left untouched.
 */
package app.devices.item

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RecyclerItem
import app.ble.connector.ConnectionStatus
import com.elmetra.tvsport.R
import com.elmetra.tvsport.http.response.EquipBean
import com.elmetra.tvsport.widget.ElmetraFocusConstraintLayer
import com.bumptech.glide.Glide

class DeviceChooseItem(val data: EquipBean) : RecyclerItem<DeviceChooseItem.Holder>(), ElmetraFocusConstraintLayer.FocusChangeListener {
    /**
     * Last holder bound to this item; the list may since have reused it for another item, which is
     * why every update re-checks the view tag.
     */
    private var holder                       : Holder?             = null
    var itemListener                         : DeviceItemListener? = null
    /**
     * Stays -1 until the first bind, and onFocusChange ignores focus while it is negative.
     */
    private var currentItemPosition          : Int                 = -1

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus && currentItemPosition >= 0) {
            itemListener?.onItemFocus(currentItemPosition)
        }
    }

    interface DeviceItemListener {
        fun onItemClick()
        fun onItemFocus(position: Int)
    }

    override fun onBind(holder: Holder, position: Int) {
        this.holder = holder
        // The tag records which item currently owns this recycled view; the update methods compare
        // it by identity against this.
        holder.itemView.setTag(R.id.rootLayer, this)
        currentItemPosition = position
        holder.nameText.text = data.equipName
        // Must run after the tag is set, otherwise the guard in changeDeviceState would return
        // early and the initial state would not be drawn.
        changeDeviceState(data.equipState)
        Glide.with(holder.itemView.context).load(data.coverImg).placeholder(R.drawable.device_default_bg)
                .error(R.drawable.device_default_bg).into(holder.deviceImage)
        // Clicks act only when the state is DISCONNECTED or CONNECTED; a click while CONNECTING
        // does nothing. For DISCONNECTED the label switches at once to the same text CONNECTING
        // shows, while data.equipState itself is left unchanged.
        holder.itemView.setOnClickListener {
            if (data.equipState == ConnectionStatus.DISCONNECTED) {
                itemListener?.onItemClick()
                holder.stateText.text = "连接中..."
            }
            if (data.equipState == ConnectionStatus.CONNECTED) {
                itemListener?.onItemClick()
            }
        }
        // Routes the root layout's focus changes to onFocusChange, which reports the position from
        // this bind.
        holder.rootLayer.focusChangeListener = this
    }

    override fun createViewHolder(parent: ViewGroup?): Holder {
        return Holder(inflate2(parent, R.layout.item_choose_device))
    }

    fun changeBindState(isBind: Boolean) {
        // The identity check stops a stale item from overwriting a row that has been rebound to a
        // different item.
        if (holder?.itemView?.getTag(R.id.rootLayer) !== this) return
        holder?.apply {
            // On failure the text differs from the DISCONNECTED label in changeDeviceState,
            // although the icon is the same off icon.
            stateText.text = if (isBind) "已经连接" else "连接失败，请重试"
            stateImage.background = itemView.context.resources.getDrawable( if (isBind) R.drawable.icon_tv_bluetooth else R.drawable.icon_tv_bluetooth_off)
        }
    }

    fun changeDeviceState(status: ConnectionStatus) {
        if (holder?.itemView?.getTag(R.id.rootLayer) !== this) return
        // CONNECTING keeps the off icon just as DISCONNECTED does; only CONNECTED shows the on
        // icon.
        when(status){
            ConnectionStatus.DISCONNECTED -> {
                holder?.apply {
                    stateText.text = "未连接"
                    stateImage.background = itemView.context.resources.getDrawable(R.drawable.icon_tv_bluetooth_off)
                   }
            }
            ConnectionStatus.CONNECTING->{
                holder?.apply {
                    stateText.text = "连接中..."
                    stateImage.background = itemView.context.resources.getDrawable(R.drawable.icon_tv_bluetooth_off)
                }
            }
            ConnectionStatus.CONNECTED->{
                holder?.apply {
                    stateText.text = "已经连接"
                    stateImage.background = itemView.context.resources.getDrawable(R.drawable.icon_tv_bluetooth)
                }
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayer  : ElmetraFocusConstraintLayer = RecyclerItem.findView(itemView, R.id.rootLayer)
        val nameText   : TextView = RecyclerItem.findView(itemView, R.id.myDeviceTxt)
        val stateText  : TextView = RecyclerItem.findView(itemView, R.id.myDeviceStateTxt)
        val stateImage : ImageView = RecyclerItem.findView(itemView, R.id.myDeviceStateImg)
        val deviceImage   : ImageView = RecyclerItem.findView(itemView, R.id.myDeviceImg)
    }
}
