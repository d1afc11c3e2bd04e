/*
 * Scores a run from sensor samples. Entries failing isValidRun are dropped, and the rest are
 * summed and averaged. A pace is derived, and five clamped sub-scores are added to a base of 40.
 * scoreRun works out the cadence and passes it to computeScore, while scoreByPoints scores each
 * sample alone and averages the results. -1 marks input that cannot be scored.
 */
package ble.util2

import app.device.util.BleLog
import app.device.util.RuntimeSwitch
import app.sport.data.RealTimeData
import kotlin.math.roundToInt

/**
 * 设备数据处理类
 * 算法在这
 */
class GenieScoreCalculator {


    companion object{

        fun scoreRun(localStepFrequency: Int, list: List<RealTimeData>?): Float {
            return if (!list.isNullOrEmpty()) {
                val localCadence = calcCadence(localStepFrequency, list)
                computeScore(localStepFrequency, list, localCadence)
            } else {
                -1f//不满足分数的条件暂不评分
            }
        }

        /**
         * localStepFrequency is used as milliseconds per sample and must be non-zero. Cadence is
         * the mean steps per valid sample times samples per minute, in Int arithmetic. Example: at
         * 1000 ms, samples with 3 and 5 steps give 8 * 60 / 2 = 240.
         */
        fun calcCadence(localStepFrequency: Int, data: List<RealTimeData>): Int {
            val localRunningData = data.filter {
                it.isValidRun()
            }
            return if (localRunningData.isEmpty()) {
                0
            } else {
                localRunningData.sumOf { it.steps }
                    .times(60 * 1000 / localStepFrequency)
                    .div(localRunningData.size)
            }
        }

        fun computeScore(
            localStepFrequency: Int,
            list: List<RealTimeData>?,
            localCadence: Int,
            needRecomputeCadence: Boolean = false
        ): Float {
            return if (!list.isNullOrEmpty()) {
                //去除非过滤点
                val filterRunningData = list.filter {
                    it.isValidRun()
                }
                if (filterRunningData.isEmpty()) {
                    return -1f //不能评分
                } else {
                    if (RuntimeSwitch.enabled) {
                        filterRunningData.forEach {
                            BleLog.warn(
                                "GenieScore",
                                "stepFrequency=$localCadence, runingData=$it"
                            )
                        }
                    }
                    var sumImpact = 0
                    var sumHeel = 0f
                    var sumForce = 0f
                    var sumTouchTime = 0
                    var sumSteps = 0
                    filterRunningData.forEach {
                        sumImpact += it.overpronation
                        sumHeel += it.heelPercent
                        sumForce += it.impactForce
                        sumTouchTime += it.touchDownTime
                        sumSteps += it.steps
                    }
                    val validCount = filterRunningData.size
                    // With needRecomputeCadence the unfiltered list's distance is read as a
                    // running total (last minus first). Otherwise every entry's distance is
                    // summed, including samples the filter dropped.
                    val distance = if (needRecomputeCadence) {
                        list.last().distance - list.first().distance
                    } else {
                        var sumDistance = 0f
                        list.forEach {
                            sumDistance += it.distance
                        }
                        sumDistance
                    }
                    // The divisor is the seconds covered by the valid samples, computed in Int.
                    // Example: distance 10 over 5 samples at 1000 ms gives 10 / 5 = 2.
                    val paceCalculated = distance / (validCount * localStepFrequency / 1000) //配速
                    val avgHeelScore =
                        heelScore(sumHeel.div(validCount), paceCalculated)
                    val avgOverPronation =
                        overpronationScore(sumImpact.div(validCount))
                    val avgStepFrequency =
                        stepFrequencyScore(localCadence, paceCalculated)
                    val avgForceScore =
                        impactScore(sumForce.div(validCount), paceCalculated)
                    val avgTouchTime =
                        touchScore(sumTouchTime.div(validCount))
                    // Each sub-score is clamped to its own range, with caps that add up to 60. A
                    // finite total therefore lies between 40 and 100.
                    var score = 40f + avgHeelScore + avgOverPronation + avgStepFrequency + avgForceScore+avgTouchTime
                    BleLog.error("GenieScore", "score:$score, 总翻角度:$sumImpact,后脚掌着地比例和:$sumHeel, 冲击力:$sumForce, 触地时间:$sumTouchTime, 总步数:距离:$distance, 配速:$paceCalculated, sz:$validCount, 步频:$localCadence")
                    if (RuntimeSwitch.enabled) {
                        BleLog.error(
                            "GenieScore",
                            "heelScore=$avgHeelScore, overpronationScore=$avgOverPronation, paceScore=$avgStepFrequency, impactScore=$avgForceScore, touchScore=$avgTouchTime"
                        )
                    }
                    score = score.clamp(0,100)
                    score
                }
            } else {
                -1f //有待定义，是否满足评分条件
            }
        }

        /**
         * Each sample is scored as a one-item list, so its cadence and pace come from that sample
         * alone. Samples scoring -1 are skipped, and the mean of the rest is rounded: 70.4 and 81
         * give 76.
         */
        fun scoreByPoints(localStepFrequency: Int, list: List<RealTimeData>?): Int {
            var count = 0
            var score = 0f
            list?.forEach {
                val pointScore = scoreRun(localStepFrequency, listOf(it))
                if (pointScore.roundToInt() != -1) {  // -1 means not calculated
                    ++count
                    score += pointScore
                }
            }
            return if (count != 0) {
                BleLog.warn("GenieScore", "calByPointThenGetMean, score=" + (score / count).roundToInt())
                (score / count).roundToInt()
            } else {
                -1
            }
        }

        /**
         * Example: heel 1 at pace 4 gives (1 - 0.25) * 10 = 7.5.
         */
        private fun heelScore(heelPercent: Float, pace: Float): Float {
            val heelScore = (1 - (heelPercent / pace)) * 10
            BleLog.error("GenieScore", "脚掌得分:$heelScore, heelPercent:$heelPercent")
            return heelScore.clamp(0,10)
        }


        private fun overpronationScore(overpronation: Int): Float {
            val score = when {
                // Full 15 points inside 5..25, minus one per unit outside that range: 2 gives 12
                // and 30 gives 10.
                overpronation < 5 -> 15 - (5 - overpronation)
                overpronation in 5..25 -> 15
                else -> 15 - (overpronation - 25)
            }
            BleLog.error(
                "GenieScore",
                "内外翻得分:$score, overpronation:$overpronation"
            )
            return score.toFloat().clamp(0,15)
        }


        private fun stepFrequencyScore(stepFrequency: Int, pace: Float): Float {
            // The quadratic gives an expected cadence for the pace. At pace 5 it is 189.305, so a
            // cadence of 185 scores 10 + (185 - 189.305) = 5.695.
            val forecastPace = (-2.1084 * pace * pace) + (pace * 23.155) + 126.24
            val stepFrequencyScore = 10 + (stepFrequency - forecastPace)
            BleLog.error("GenieScore", "步频得分:$stepFrequencyScore, stepFrequency:$stepFrequency")
            return stepFrequencyScore.toFloat().clamp(0,10)
        }

        private fun impactScore(impactForce: Float, pace: Float): Float {
            val forecastImpact =
                (-0.1031 * pace * pace) + (pace * 1.1207) + 0.6488
            val impactScore = 10 - 20 * (impactForce - forecastImpact)
            BleLog.error("GenieScore", "冲击力得分:$impactScore, impact$impactForce")
            return impactScore.toFloat().clamp(0,10)
        }

        private fun touchScore(touchTime: Int):Float{
            // A contact time of 175 gives 2625 / 175 = 15, and longer times score less.
            val touchScore = 2625/touchTime.toDouble()
            BleLog.error("GenieScore","触地得分:$touchScore, touchTime:$touchTime")
            return touchScore.toFloat().clamp(0,15)
        }

        /**
         * 统一限制分数范围
         */
        private fun Float.clamp(min:Int,max:Int):Float{
            // Both bounds are inclusive. NaN fails both comparisons and is returned unchanged.
            return if(this < min){
                min.toFloat()
            }else if(this > max){
                max.toFloat()
            }else{
                this
            }
        }
    }

}
