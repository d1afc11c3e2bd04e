package com.elmetra.base.room.entity

import androidx.annotation.Keep

/**
 * A voice prompt of a step (its fields come with the voice player that reads them).
 */
@Keep
class TrainingAudioClassData
