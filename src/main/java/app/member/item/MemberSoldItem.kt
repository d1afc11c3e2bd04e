/*
 * Shows one membership offer as a row in a RecyclerView and reports focus changes and clicks
 * through an optional listener. onBind picks one of three price layouts: promotion price, trial
 * days, or the plain price. It then fills in the name, the renewal text and the labels, registers
 * the item as the row's focus listener and keeps the holder. onFocusChange later recolors that
 * kept holder and passes the event on, so it does nothing until onBind has run. Prices arrive as
 * whole cents and are turned into display text by transformPrice.
 */
package app.member.item

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elmetra.tvsport.R
import com.elmetra.tvsport.http.response.MemberSoldItemBean
import com.elmetra.tvsport.widget.ElmetraFocusConstraintLayer

import app.adapter.RecyclerItem
import app.common.ext.isNotNullOrEmpty
import app.common.ext.toPx
import app.common.ext.toPxF
import app.util.FontUtil

import java.util.Locale

class MemberSoldItem(val context: Context, val data: MemberSoldItemBean.SoldItemBean) :
    RecyclerItem<MemberSoldItem.Holder>(), ElmetraFocusConstraintLayer.FocusChangeListener {

    /**
     * Holder from the latest onBind; onFocusChange recolors through it, and while it is null the
     * safe calls skip every recolor.
     */
    private var mHolder: Holder? = null

    /**
     * Read when a click or focus event happens, so a listener set after binding still receives
     * events, and a null listener drops them.
     */
    var itemListener: MemberSoldItemListener? = null

    override fun onBind(holder: Holder, position: Int) {
        // A positive promotion price takes priority over trial days and the plain price. Each
        // branch sets visibility, size and typeface for the views it uses, because a recycled
        // holder keeps whatever the previous bind left on them.
        if (data.promotionPrice > 0){ // 有营销
            holder.priceUnit.visibility = View.VISIBLE
            holder.priceUnit.typeface = FontUtil.getTypeface()
            holder.priceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.toPxF())
            holder.memberPrice.text = transformPrice("%.2f", data.promotionPrice)
            holder.memberPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.toPxF())
            holder.memberPrice.typeface = FontUtil.getTypeface()
            if (data.originPrice > 0) {
                holder.memberOriginPrice.text =
                    transformPrice(holder.memberOriginPrice.context.getString(R.string.account_member_price_origin), data.originPrice)
                // Assigning the flags keeps anti-aliasing and adds the strike-through that marks
                // the crossed-out original price.
                holder.memberOriginPrice.paint.flags =
                    Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                holder.memberOriginPrice.visibility = View.VISIBLE
                holder.memberOriginPrice.typeface = FontUtil.getTypeface()
            } else {
                holder.memberOriginPrice.visibility = View.GONE
            }
        } else {
            // Trial layout: there is no promotion price and trialDays is positive, so the trial
            // text replaces the price. The original price is shown here without the originPrice >
            // 0 check that the other two branches make.
            if (data.trialDays > 0) {
                holder.priceUnit.visibility = View.GONE
                val spanTxt =
                    SpannableString(context.getString(R.string.account_member_trial, data.trialDays.toString()))
                // The span ranges depend only on position. Characters 0 to 3 and the last
                // character are 10px, and everything between is 20px. Editing the resource text
                // therefore changes which characters appear large.
                spanTxt.setSpan(AbsoluteSizeSpan(10.toPx(), false), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanTxt.setSpan(AbsoluteSizeSpan(20.toPx(), false), 4, spanTxt.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanTxt.setSpan(AbsoluteSizeSpan(10.toPx(), false), spanTxt.length - 1, spanTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Bold covers the whole string; it is layered over the size spans.
                spanTxt.setSpan(StyleSpan(Typeface.BOLD), 0, spanTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.memberPrice.text = spanTxt
                holder.memberPrice.typeface = FontUtil.getTypeface()
                holder.memberOriginPrice.text = transformPrice(holder.memberOriginPrice.context.getString(R.string.account_member_price_origin), data.originPrice)
                holder.memberOriginPrice.paint.flags =
                    Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                holder.memberOriginPrice.visibility = View.VISIBLE
                holder.memberOriginPrice.typeface = FontUtil.getTypeface()
            } else { // 没有营销，也无试用天数
                holder.priceUnit.visibility = View.VISIBLE
                holder.priceUnit.typeface = FontUtil.getTypeface()
                holder.priceUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10.toPxF())
                holder.memberPrice.text = transformPrice("%.2f", data.price)
                holder.memberPrice.typeface = FontUtil.getTypeface()
                holder.memberPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.toPxF())
                if (data.originPrice > 0) {
                    holder.memberOriginPrice.text =  transformPrice(holder.memberOriginPrice.context.getString(R.string.account_member_price_origin), data.originPrice)
                    holder.memberOriginPrice.paint.flags =
                        Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.memberOriginPrice.visibility = View.VISIBLE
                    holder.memberOriginPrice.typeface = FontUtil.getTypeface()
                } else {
                    holder.memberOriginPrice.visibility = View.GONE
                }
            }
        }
        holder.memberName.text = data.name
        // renewType 1 fills the one-time text with a month count taken from itemType (1→1, 2→3,
        // 3→6, 4→12). renewType 2 fills the auto-renew text with a period word and the price; for
        // example, itemType 4 with price 2000 becomes "年 ¥20". Any other value clears the text so
        // a recycled row shows nothing left over.
        when (data.renewType) {
            1 -> { // 一次性
                holder.renewal.text = context.getString(
                    R.string.account_member_price_renewal_once,
                    when (data.itemType){
                        1 -> "1"
                        2 -> "3"
                        3 -> "6"
                        4 -> "12"
                        else -> ""
                    }
                )
            }
            2 -> { // 自动续费
                // The cents go through transformPrice, so 1990 shows as 19.90.
                holder.renewal.text = context.getString(
                    R.string.account_member_price_renewal_continue,
                    when (data.itemType){
                        1 -> "月 ¥${transformPrice("%.2f", data.price)}"
                        2 -> "季 ¥${transformPrice("%.2f", data.price)}"
                        3 -> "半年 ¥${transformPrice("%.2f", data.price)}"
                        4 -> "年 ¥${transformPrice("%.2f", data.price)}"
                        else -> ""
                    }
                )
            }
            else -> {
                holder.renewal.text = ""
            }
        }

        if (data.label.isNotNullOrEmpty()) {
            holder.promotionLabel.visibility = View.VISIBLE
            holder.promotionLabel.text = data.label
        } else {
            holder.promotionLabel.visibility = View.GONE
        }

        // The item label appears only when there is no promotion label, so at most one of the two
        // labels is visible.
        if (data.itemLabel.isNotNullOrEmpty() && data.label.isEmpty()) {
            holder.projectLabel.visibility = View.VISIBLE
            holder.projectLabel.text = data.itemLabel
        } else {
            holder.projectLabel.visibility = View.GONE
        }

        // Makes this item receive the row's focus events, which is how onFocusChange reaches this
        // item's data and mHolder.
        holder.rootLayer.focusChangeListener = this

        // Every bind replaces the click listener, so a recycled view reports the data of the item
        // bound to it last.
        holder.itemView.setOnClickListener {
            itemListener?.onItemClick(data)
        }

        mHolder = holder
    }

    override fun createViewHolder(parent: ViewGroup?): Holder =
        Holder(inflate2(parent, R.layout.item_member_sold))

    /**
     * Looks up each child view once when the holder is created, so binding and focus changes reuse
     * the same references.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayer: ElmetraFocusConstraintLayer = RecyclerItem.findView(itemView, R.id.rootLayer)
        val priceUnit: TextView = RecyclerItem.findView(itemView, R.id.priceUnitTxt)
        val memberPrice: TextView = RecyclerItem.findView(itemView, R.id.memberPriceTxt)
        val memberOriginPrice: TextView = RecyclerItem.findView(itemView, R.id.memberOriginPriceTxt)
        val memberName: TextView = RecyclerItem.findView(itemView, R.id.memberNameTxt)
        val projectLabel: TextView = RecyclerItem.findView(itemView, R.id.memberProjectLabelTxt)
        val renewal: TextView = RecyclerItem.findView(itemView, R.id.memberRenewalTxt)
        val promotionLabel: TextView = RecyclerItem.findView(itemView, R.id.memberPromotionLabelTxt)
        val splitLine: View = RecyclerItem.findView(itemView, R.id.splitLine)
    }

    /**
     * A null view returns before anything changes. Otherwise the row switches between the focused
     * and unfocused color sets, and only then is the listener told the new focus state.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view == null) return
        when (hasFocus) {
            true -> {
                mHolder?.priceUnit?.setTextColor(context.resources.getColor(R.color.member_text_blue))
                mHolder?.memberPrice?.setTextColor(context.resources.getColor(R.color.member_text_blue))
                mHolder?.memberOriginPrice?.setTextColor(context.resources.getColor(R.color.member_text_blue_60))
                mHolder?.splitLine?.setBackgroundColor(Color.parseColor("#B59D6C"))
                mHolder?.memberName?.setTextColor(context.resources.getColor(R.color.member_text_blue))
                mHolder?.renewal?.setTextColor(context.resources.getColor(R.color.member_text_blue))
            }
            false -> {
                mHolder?.priceUnit?.setTextColor(context.resources.getColor(R.color.white_100))
                mHolder?.memberPrice?.setTextColor(context.resources.getColor(R.color.white_100))
                mHolder?.memberOriginPrice?.setTextColor(context.resources.getColor(R.color.white_60))
                mHolder?.splitLine?.setBackgroundColor(Color.parseColor("#6B89B6"))
                mHolder?.memberName?.setTextColor(context.resources.getColor(R.color.white_100))
                mHolder?.renewal?.setTextColor(context.resources.getColor(R.color.white_100))
            }
        }
        itemListener?.onItemFocusChange(data, hasFocus)
    }

    interface MemberSoldItemListener {
        fun onItemFocusChange(data: MemberSoldItemBean.SoldItemBean, hasFocus: Boolean)

        fun onItemClick(data: MemberSoldItemBean.SoldItemBean)
    }

    /**
     * Turns cents into yuan with the given pattern, using Locale.CHINA so the decimal separator is
     * '.', which the ".00" check depends on. For example, 1050 gives "10.50" and 2500 gives
     * "25.00", which is trimmed to "25". The pattern must take exactly one floating-point
     * argument.
     */
    private fun transformPrice(format: String, price: Int): String {
        var txt = String.format(Locale.CHINA, format, price * 0.01)
        if (txt.endsWith(".00")) {
            txt = txt.replace(".00", "")
        }
        return txt
    }

}
