/*
 * Holds the mutable state of one training action: names, timing, metronome and audio settings,
 * targets, running counts and a list of DanceData. Every constructor property is a var or a
 * mutable list with a default, so one instance can be filled, updated while the action runs, and
 * then returned to its defaults by reset(). elapsedTime is computed from actionTotalTime and
 * leftTime on each read.
 */
package app.dance.data

import com.elmetra.base.room.entity.TrainingAudioClassData

/**
 * As a data class, equals and hashCode use each constructor property, including danceData's
 * contents, so the hash changes after any update. copy() shares the same danceData list with the
 * original.
 */
data class TrainingActionDataWrapper(
    var videoName: String = "",
    var actionName: String = "",
    var nextActionName: String = "",
    var actionTotalTime: Int = 0,
    var functionName: String = "",
    var actionId: Int = 0,
    var playMetronome: Boolean = false,
    var metronomeInterval: Int = 0,    // 节拍器间隔
    var bgMusicName: String = "",      // 背景音乐名
    var motionThumbnail: String = "",
    var leftTime: Int = 0,             // 动作剩余时间
    var isRestAction: Boolean = false,
    var isTeachAction: Boolean = false,
    var additionalTime: Int = 0,
    var targetTime: Double = 0.0,
    var targetCount: Int = 0,
    var targetType: Int = 0,
    var currentTime: Int = 0,
    var isTimeTrigger: Boolean = false, // 是否是时间触发
    var currentCount: Int = 0,
    var lastCount: Int = 0,
    var lastResponse: Int = 0,
    var calorie_per_second: Double = 0.0,
    var ignore_motion_trace: Boolean = false,
    var isStarAction: Boolean = false,
    var isGroupAction: Boolean = false,
    var prepare_voice_text: String = "",
    var prepare_voice_file_name: String = "",
    var index: Int = 0,
    var onceDuration: Float = 0f,
    var preAudioList: List<String>? = null,
    var audioList: List<TrainingAudioClassData>? = null,

    val danceData: MutableList<DanceData> = arrayListOf()
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString leave it out.
     */
    var actionCode = 0

    /** Seconds of the action done: its total less what is left. */
    val elapsedTime: Int
        get() = actionTotalTime - leftTime

    /**
     * Sets each constructor property back to its default value.
     */
    fun reset() {
        videoName = ""
        actionName = ""
        nextActionName = ""
        actionTotalTime = 0
        functionName = ""
        actionId = 0
        playMetronome = false
        metronomeInterval = 0
        bgMusicName = ""
        motionThumbnail = ""
        leftTime = 0
        isRestAction = false
        isTeachAction = false
        isTimeTrigger = false
        additionalTime = 0
        targetTime = 0.0
        targetCount = 0
        targetType = 0
        currentTime = 0
        currentCount = 0
        lastCount = 0
        lastResponse = 0
        calorie_per_second = 0.0
        ignore_motion_trace = false
        isStarAction = false
        isGroupAction = false
        prepare_voice_text = ""
        prepare_voice_file_name = ""
        index = 0
        audioList = null
        preAudioList = null
        onceDuration = 0f
        // danceData is a val, so it is emptied in place, and any holder of this list sees it
        // empty.
        danceData.clear()
    }
}
