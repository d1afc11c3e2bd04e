/*
 * Device camera actions, decoded from integer codes 0 to 2.
 */
package app.cache.proto

/**
 * 设备控制拍照
 */
enum class EquipTakePhoto {
    /**
     * 打开拍照界面
     */
    OPEN_CAMERA_PAGE,
    /**
     * 拍照
     */
    TAKE_PHOTO,
    /**
     * 关闭拍照界面
     */
    CLOSE_CAMERA_PAGE;

    companion object {
        @JvmStatic
        fun fromValue(value: Int): EquipTakePhoto {
            // Unknown codes, such as 7, fall back to TAKE_PHOTO, not to the first entry.
            return when (value) {
                0 -> OPEN_CAMERA_PAGE
                1 -> TAKE_PHOTO
                2 -> CLOSE_CAMERA_PAGE
                else -> TAKE_PHOTO
            }
        }
    }
}
