/*
 * Device music playback actions, decoded from integer codes 0 to 5 in declaration order.
 */
package app.cache.proto

/**
 * 设备音乐播放操作
 */
enum class EquipMusicControl {
    /**
     * 播放/暂停
     */
    TOGGLE_PLAY_PAUSE,
    PAUSE,
    PLAY,
    NEXT,
    PRE,
    STOP;

    companion object {
        @JvmStatic
        fun fromValue(value: Int): EquipMusicControl {
            // Any code outside 0..5, such as 9 or -1, falls back to TOGGLE_PLAY_PAUSE rather than
            // failing.
            return when (value) {
                0 -> TOGGLE_PLAY_PAUSE
                1 -> PAUSE
                2 -> PLAY
                3 -> NEXT
                4 -> PRE
                5 -> STOP
                else -> TOGGLE_PLAY_PAUSE
            }
        }
    }
}
