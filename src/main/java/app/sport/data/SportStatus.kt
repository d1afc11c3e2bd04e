/*
 * Converts sport states to integer codes and back: RUN is 2, WALKING 1, IDLE 0.
 */
package app.sport.data

/**
 * 运动状态，0 不在运动中，1 是走路中 2 是跑步中
 */
enum class SportStatus {
    RUN, WALKING, IDLE;

    fun toIntStatus(): Int {
        return when (this) {
            RUN -> 2
            WALKING -> 1
            IDLE -> 0
        }
    }

    companion object {
        @JvmStatic
        fun fromCode(code: Int): SportStatus {
            // Codes other than 1 and 2, such as 5, become IDLE.
            return when (code) {
                2 -> RUN
                1 -> WALKING
                else -> IDLE
            }
        }
    }
}
