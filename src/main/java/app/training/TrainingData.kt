package app.training

import app.device.config.sport.BaseSportRecord

/**
 * 锻炼数据
 *
 * @property courseName String 课程名称（大课程）
 * @property courseType Int 类型（大课程），CourseType
 * @property courseStatus Int 状态（大课程），CourseStatus
 * @property calorie Int 大课程总消耗卡路里
 * @property avgHeart Int 大课程平均心率
 * @property actionName String 动作名称
 * @property actionType Int 动作类型，[ActionType]
 * @property targetValue Int 目标数据
 * @property actualValue Int 动作时为实时数据，休息时为上组数据
 * @property totalTime Int 动作时为当前组已进行的时间，休息时为当前组休息时长
 */
data class TrainingData(
    var courseName: String = "",
    var courseType: Int = -1,
    var courseStatus: Int = -1,
    var calorie: Int = -1,
    var actionName: String = "",
    var actionType: Int = -1,
    var targetValue: Int = -1,
    var actualValue: Int = -1,
    var totalTime: Int = 0,
    var avgHeart: Int = 0,
) : BaseSportRecord() {
    /**
     * 复制一份当前数据
     */
    fun duplicate(): TrainingData {
        // copy() reruns the primary constructor, so state declared in BaseSportRecord is reset to
        // the base defaults rather than copied.
        return copy()
    }

    /**
     * Fields not set print -1, except totalTime and avgHeart, which default to 0.
     */
    override fun toString(): String {
        return "WristbandTrainingDataBean(courseName=$courseName, courseType=$courseType, courseStatus=$courseStatus, calorie=$calorie, actionName=$actionName, actionType=$actionType, targetValue=$targetValue, actualValue=$actualValue, totalTime=$totalTime, avgHeart=$avgHeart)"
    }
}
