package app.analytics

/**
 * [SensorsDataTracker.trackEvent] 方法参数封装
 */
data class SensorPropertiesBean(
    var actionType: String = "",        // 动作类型，如点击
    var pageName: String = "",          // 页面名称，如月会员页
    var classId: String = "",           // 课程ID
    var actionChannel: String = ""      // 动作通道，如月会员购买
)
