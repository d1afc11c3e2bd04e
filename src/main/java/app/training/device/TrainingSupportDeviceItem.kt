/*
 * Binds one EquipInfo record to a recycler row that shows its product name and image, and passes
 * the row's focus changes and clicks to an optional listener. onBind stores the bound position so
 * that later focus callbacks from the root layer can report which row changed. The item makes
 * itself the root layer's focus listener during binding, so focus events reach it only after
 * onBind has run.
 */
package app.training.device

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elmetra.base.room.entity.EquipInfo
import com.elmetra.tvsport.R
import com.elmetra.tvsport.widget.ElmetraFocusConstraintLayer
import app.adapter.RecyclerItem
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class TrainingSupportDeviceItem(val data: EquipInfo) : RecyclerItem<TrainingSupportDeviceItem.Holder>(),
    ElmetraFocusConstraintLayer.FocusChangeListener {

    var listener:SupportDeviceItemListener? = null
    /**
     * Stays -1 until the first onBind, and each rebind overwrites it with the new adapter
     * position.
     */
    private var mPosition = -1

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        listener?.onItemFocusChange(mPosition, hasFocus)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val rootLayer: ElmetraFocusConstraintLayer = RecyclerItem.findView(itemView, R.id.rootLayer)
        val deviceTxt: TextView = RecyclerItem.findView(itemView, R.id.supportDeviceTxt)
        val deviceImg: ImageView = RecyclerItem.findView(itemView, R.id.supportDeviceImg)
    }

    override fun onBind(holder: Holder, position: Int) {
        mPosition = position
        with(holder){
            deviceTxt.text = data.equip_product_name
            Glide.with(holder.itemView.context).load(data.equip_image)
                .placeholder(R.drawable.device_default_bg).error(R.drawable.device_default_bg).into(deviceImg)
            rootLayer.focusChangeListener = this@TrainingSupportDeviceItem
        }


        // The click handler is set again on each bind, so a recycled row notifies only the item
        // bound last; onItemClick carries no position.
        holder.itemView.setOnClickListener {
            listener?.onItemClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun createViewHolder(parent: ViewGroup?): Holder {
        return Holder(inflate2(parent, R.layout.item_class_device))
    }

    interface SupportDeviceItemListener{
        fun onItemFocusChange(position: Int, hasFocus: Boolean)
        fun onItemClick()
    }

}
