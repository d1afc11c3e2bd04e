/*
 * Binds each training course to a card layout. The card loads the course picture and writes the
 * name plus one formatted line of minutes and level.
 */
package app.core.tv.training.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.display
import app.ui.adapter.BaseRecyclerAdapter
import com.elmetra.base.room.entity.TrainingClassListData
import com.elmetra.tvsport.R

/**
 * The course cards of the training grids (All and My): picture, name, minutes and level.
 */
class TrainingClassAdapter(context: Context, list: List<TrainingClassListData>) :
    BaseRecyclerAdapter<TrainingClassListData>(context, list) {

    override fun layoutId(): Int = R.layout.item_training_class

    /**
     * The views are looked up again on every bind rather than kept in a holder.
     */
    override fun bind(itemView: View, item: TrainingClassListData, position: Int) {
        itemView.findViewById<ImageView>(R.id.itemClassImg).display(item.icon_url, true)
        itemView.findViewById<TextView>(R.id.itemClassName).text = item.name
        // Duration is divided by 60 to give minutes, so 1800 becomes 30. The minutes and the level
        // then fill the two arguments of the training_class_info string.
        itemView.findViewById<TextView>(R.id.itemClassInfo).text =
            context.getString(R.string.training_class_info, item.duration / 60, item.level)
    }
}
