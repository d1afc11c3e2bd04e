package com.elmetra.base.room.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * The four description sections of a course's detail, handed to its description screen.
 */
@Keep
@Parcelize
data class TrainingClassDescData(
    var training_recommendations: String = "",
    var consideratirons: String = "",
    var commended_user: String = "",
    var not_commended_user: String = "",
) : Parcelable
