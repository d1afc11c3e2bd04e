/*
 * Decides once per process whether filtered BLE search is used. It checks the device model against
 * an exact-name list and a keyword list, unless setFilterEnabled overrides that first.
 */
package app.ble.search

import android.os.Build

/**
 * 过滤搜索配置
 *
 */
object FilterConfig {

    const val DISABLE_FILTER_KEY = "key_disable_filter_search"

    //当前设备型号，通过Build.MODEL获取
    val deviceModel = Build.MODEL
    //有特殊问题的机型黑名单
    private val EXCLUDED_MODELS = listOf("MI NOTE LTE", "Lenovo PB2-670N", "Redmi Pro", "Redmi Note 4X",
                                 "Redmi Note 5A")

    //型号关键字黑名单
    private val MODEL_KEYWORDS = arrayListOf<String>()

    /**
     * This flag makes the model check run only on the first call to isFilterEnabled.
     */
    private var modelChecked = false
    private var filterEnabled = true

    fun isFilterEnabled(): Boolean {
        if (!modelChecked) {
            modelChecked = true
            filterEnabled = !EXCLUDED_MODELS.contains(deviceModel) //是否，在模式黑名单
            if (filterEnabled) {
                //是否，在过滤关键目录名单
                filterEnabled = !MODEL_KEYWORDS.any { deviceModel.contains(it) }
            }
        }
        return filterEnabled
    }

    /**
     * Marking the model as checked means a later isFilterEnabled call keeps this value and does
     * not run the model check again.
     */
    fun setFilterEnabled(enable: Boolean) {
        modelChecked = true
        filterEnabled = enable
    }

}
