package app.skip

//////////////// 上传数据 ////////////////
data class SkipUploadBean(
    val cheat: Int,
)
