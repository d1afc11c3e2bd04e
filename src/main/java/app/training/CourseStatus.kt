/*
 * Lists the stages of a course, each tied to an integer code from 0 to 8; fromValue turns a code
 * back into its stage.
 */
package app.training

enum class CourseStatus(val value: Int) {
    /**
     * 没有大课程
     */
    UNKNOWN(0),

    /**
     * 进入大课程，预备、介绍等时间
     */
    READY(1),

    /**
     * 课程开始
     */
    START(2),

    /**
     * 动作介绍
     */
    INTRODUCTION(3),

    /**
     * 训练或直播中
     */
    TRAINING_OR_LIVE(4),

    /**
     * 休息
     */
    REST(5),

    /**
     * 暂停
     */
    PAUSE(6),

    /**
     * 继续/恢复
     */
    RESUME(7),

    /**
     * 结束
     */
    END(8);

    companion object {
        /**
         * Codes outside 0 to 8, such as -1 (the default courseStatus in TrainingData), map to
         * UNKNOWN rather than failing.
         */
        fun fromValue(value: Int): CourseStatus {
            return when (value) {
                0 -> UNKNOWN
                1 -> READY
                2 -> START
                3 -> INTRODUCTION
                4 -> TRAINING_OR_LIVE
                5 -> REST
                6 -> PAUSE
                7 -> RESUME
                8 -> END
                else -> UNKNOWN
            }
        }
    }
}
