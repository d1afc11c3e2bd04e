package com.elmetra.base.room.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * A device that a course supports, as the course data names it: its name, image and buy link.
 * The course's equip_capacity_data entries (EquipCapacityData) are of this kind.
 */
@Keep
@Parcelize
open class EquipInfo(
    var equip_product_name: String = "",
    var equip_image: String = "",
    var equip_buy_link: String = ""
) : Parcelable
