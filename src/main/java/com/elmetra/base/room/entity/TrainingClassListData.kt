/*
 * Describes one training class list row that Room stores and that can be passed between Android
 * components as a Parcelable.
 */
package com.elmetra.base.room.entity

import android.os.Parcelable
import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Keep
@Entity(indices = [Index(value = arrayOf("id"), unique = true)])
@Parcelize
data class TrainingClassListData(
    @PrimaryKey
    var id: Long = 0L,
    var duration: Long = 0L,
    var icon_url: String = "",
    var label_flag: Int = 0,
    var name: String = "",
    var level: String = "",
    var images: String = "",
    var updateTime: Date? = null,
    var need_charge: Int,
) : Parcelable
