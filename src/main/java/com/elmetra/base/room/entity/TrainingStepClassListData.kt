package com.elmetra.base.room.entity

import androidx.annotation.Keep

/**
 * A group of steps of a course.
 */
@Keep
data class TrainingStepClassListData(var steps: List<TrainingStepClassData>? = null)
