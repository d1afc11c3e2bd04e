package app.sport.data

import java.io.Serializable

/**
 * 实时数据
 *
 * @property productId String
 * @property sportStatus SportStatus
 * @property frontSolePercent Float 前脚掌触地比
 * @property horizontalPercent Float 平地触地比
 * @property heelPercent Float 脚后跟触地比
 * @property impactForce Float 冲击力（N）
 * @property touchDownTime Int 触地时间（ms）
 * @property soaringTime Int 腾空时间（ms）
 * @property power Int 功率（W）
 * @property overpronation Int 内旋/外旋
 * @property steps Int 步数
 * @property distance Float 距离
 * @property internalRotation Int 步幅
 * @property totalSteps Long
 */
data class RealTimeData(
    var productId: String,
    val sportStatus: SportStatus,
    val frontSolePercent: Float,
    val horizontalPercent: Float,
    val heelPercent: Float,
    val impactForce: Float,
    val touchDownTime: Int,
    val soaringTime: Int,
    val power: Int,
    val overpronation: Int,
    val steps: Int,
    var distance: Float,
    val internalRotation: Int,
) : Serializable {
    /**
     * Declared outside the constructor, so copy(), equals(), hashCode() and toString() all ignore
     * it.
     */
    var totalSteps = 0L

    /**
     * 是否是有效的跑步数据
     */
    fun isValidRun(): Boolean {
        // Walking or idle samples, or zero steps or zero contact time, are invalid; negative
        // values still pass.
        return sportStatus == SportStatus.RUN && steps != 0 && touchDownTime != 0
    }

    /**
     * 复制一份当前数据
     */
    fun duplicate(): RealTimeData {
        // The copy always starts with totalSteps at 0; set it again if it must carry over.
        return copy()
    }

    override fun toString(): String {
        return "ElmetraGenieRealTimeData(productId=$productId, sportStatus=$sportStatus, " +
                "frontSolePercent=$frontSolePercent, horizontalPercent=$horizontalPercent, " +
                "heelPercent=$heelPercent, impactForce=$impactForce, touchDownTime=$touchDownTime, " +
                "soaringTime=$soaringTime, power=$power, overpronation=$overpronation, " +
                "steps=$steps, distance=$distance, internalRotation=$internalRotation)"
    }
}
