package com.elmetra.base.room.entity

import androidx.annotation.Keep

/**
 * A timed voice prompt of a step: the course package's file played at second [time] of the step.
 */
@Keep
data class TrainingAudioClassData(var time: Int = 0, var file_name: String = "")
