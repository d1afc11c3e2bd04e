package com.elmetra.base.room.entity

import androidx.annotation.Keep

/**
 * One step of a step course: type 2 is a rest step; target_type 2 is a time target, 4 a count target
 * (target_value times once_duration seconds); video_url and icon are paths inside the resource package.
 */
@Keep
data class TrainingStepClassData(
    var type: Int = 0,
    var step_id: Long = 0L,
    var name: String = "",
    var video_url: String = "",
    var icon: String = "",
    var target_type: Int = 0,
    var target_value: Double = 0.0,
    var once_duration: Double = 0.0,
    var pre_audio_list: List<PreAudio>? = null,
    var audio_list: List<AudioGroup>? = null,
) {
    @Keep
    data class PreAudio(var file_name_list: List<String>? = null)

    @Keep
    data class AudioGroup(var audio_list: List<TrainingAudioClassData>? = null)
}
