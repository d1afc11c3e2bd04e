/*
 * Sends analytics through the Sensors Data SDK. init picks a collection endpoint based on which
 * server HttpDnsUtil reports in use, then starts the SDK with it. login2, recordFirstTvLogin,
 * trackEvent and profileSetOnce all act through SensorsDataAPI.sharedInstance(). The object holds
 * no state of its own; it reads the user id and source id from UserSession and AppContextHolder at
 * the time of each call.
 */
package app.analytics

import android.content.Context
import app.auth.HttpDnsUtil
import app.context.AppContextHolder
import app.context.UserSession
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 神策SDK封装
 */
object SensorsDataTracker {

    const val TEST_URL =
        "https://sa.analytics.example/sa?project=default&token=test"
    const val INTEGRATION_URL =
        "https://sa.analytics.example/sa?project=integration&token=YOUR_INTEGRATION_TOKEN"
    const val PRODUCTION_URL =
        "https://sa.analytics.example/sa?project=production&token=YOUR_PRODUCTION_TOKEN"

    /**
     * 获取用于初始化神策的 serverUrl。
     */
    private fun resolveServerUrl(context: Context): String {
        // The checks run in order and the first true one wins, so if servers A and B both report
        // in use, the test URL is chosen; when none matches, production is used.
        return when {
            HttpDnsUtil.isUsingServerA(context) -> TEST_URL
            HttpDnsUtil.isUsingServerB(context) -> INTEGRATION_URL
            HttpDnsUtil.isUsingServerC(context) -> PRODUCTION_URL
            else -> PRODUCTION_URL  // 默认线上
        }
    }

    fun init(context: Context) {
        val serverUrl = resolveServerUrl(context)
        val saConfigOptions = SAConfigOptions(serverUrl)
        saConfigOptions.enableLog(false)    // 关闭日志
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions)
    }

    /**
     * 登录到神策上，使用登录的userId
     */
    fun login2() {
        // Takes UserSession.userId as it is at the moment of the call.
        SensorsDataAPI.sharedInstance().login(UserSession.userId)
    }

    /**
     * 首次登录埋点
     */
    fun recordFirstTvLogin() {
        val propertiesJSONObject = JSONObject()

        val sourceId = AppContextHolder.sourceId

        var sourceName = ""
        // A null source id, or any id other than the three below, leaves sourceName empty, and
        // that empty string is still written as the channel property; for example "40000" gives
        // "".
        if (sourceId != null) {
            when (sourceId) {
                "10000" -> {
                    sourceName = "长虹"
                }
                "20000" -> {
                    sourceName = "小米"
                }
                "30000" -> {
                    sourceName = "当贝"
                }
            }
        }

        val currentDate =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date()) // 当前日期
        val params =
            "登录时间：${currentDate}"

        propertiesJSONObject.put("first_elmetra_tv_time", currentDate)
        propertiesJSONObject.put("elmetra_tv_channel", sourceName)
        // Written with profileSetOnce, so values the SDK already holds for these two keys are kept
        // rather than overwritten by later logins.
        SensorsDataAPI.sharedInstance().profileSetOnce(propertiesJSONObject)
    }

    /**
     * 埋点事件
     */
    fun trackEvent(propertiesBean: SensorPropertiesBean) {

        // Only non-empty fields become properties: a bean with actionType "click" and the rest
        // left at default produces {"action_type":"click"}. A fully default bean still sends the
        // event, with no custom properties.
        val trackJSONObject = JSONObject()

        if (propertiesBean.actionType.isNotEmpty()) trackJSONObject.put(
            "action_type",
            propertiesBean.actionType
        )

        if (propertiesBean.pageName.isNotEmpty()) trackJSONObject.put(
            "page_name",
            propertiesBean.pageName
        )

        if (propertiesBean.classId.isNotEmpty()) trackJSONObject.put(
            "class_id",
            propertiesBean.classId
        )

        if (propertiesBean.actionChannel.isNotEmpty()) trackJSONObject.put(
            "action_channel",
            propertiesBean.actionChannel
        )

        // Every event uses the single name "ElmetraTV". Events differ only by the properties above.
        SensorsDataAPI.sharedInstance().track(
            "ElmetraTV",
            trackJSONObject
        )
    }

    /**
     * 修改用户信息
     */
    fun profileSetOnce(properties: JSONObject) {
        SensorsDataAPI.sharedInstance().profileSetOnce(properties)
    }

}
