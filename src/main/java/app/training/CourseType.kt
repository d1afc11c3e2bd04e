/*
 * Names course kinds by integer code; TrainingData.courseType stores this code, defaulting to -1,
 * which matches none.
 */
package app.training

enum class CourseType(val value: Int) {
    /**
     * 大课程过程中出现的运动状态，不在锻炼的时候应该是0
     */
    UNKNOWN(0),

    /**
     * 普通训练
     */
    NORMAL_TRAINING(1),

    /**
     * 交互
     */
    INTERACTIVE_TRAINING(2),

    /**
     * 直播
     */
    LIVE_TRAINING(3);
}
