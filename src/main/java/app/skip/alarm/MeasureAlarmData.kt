/*
 * Holds one scheduled measurement time and its repeat days, numbered 1 to 7 for Monday to Sunday,
 * and turns them into display text. describe joins a period-of-day label with a repeat label.
 * Building the repeat label sorts repeatDays in place, so calling describe changes the stored
 * list. addDay and removeDay edit that same list, and formatTime gives a zero-padded clock string.
 */
package app.skip.alarm

/**
 * 体测计划实体类.
 * @param hour 小时
 * @param minute 分钟
 * @param on 是否开启计划
 * @param repeatDays 重复日(1~7 ,分别对应周一至周日)
 */
data class MeasureAlarmData(
    var hour: Int,
    var minute: Int,
    var on: Boolean = false,
    var repeatDays: MutableList<Int> = ArrayList()
) {
    /**
     * 获取描述时间点文案
     * @return 描述时间点文案
     * 例如凌晨，早上、中午、下午、晚上
     */
    private fun periodName(): String = when {
        // Ranges are tried in order, and anything above 17 or outside 0..17 falls through to 晚上;
        // for example, hour 13 gives 中午.
        hour in 0..5 -> "凌晨"
        hour in 6..11 -> "早上"
        hour in 12..14 -> "中午"
        hour in 15..17 -> "下午"
        else -> "晚上"
    }

    /**
     * 获取重复日文案(描述性)
     * @return
     * 例如周一、周二、周六等
     * 每天、每个工作日、每个周末等
     */
    private fun describeRepeat(): String {
        // Sorting first lets the exact-list checks below match whatever order days were added in;
        // for example, [7, 6] becomes [6, 7] and yields 每个周末.
        repeatDays.sort()
        return when {
            normalizeWeekend() -> "每个周末"
            normalizeWorkday() -> "每个工作日"
            normalizeEveryDay() -> "每天"
            else -> {
                val builder = StringBuilder()
                repeatDays.forEachIndexed { i, it ->
                    builder.append(
                        when (it) {
                            1 -> "周一"
                            2 -> "周二"
                            3 -> "周三"
                            4 -> "周四"
                            5 -> "周五"
                            6 -> "周六"
                            7 -> "周日"
                            else -> ""
                        }
                    )
                    // The separator goes between entries only; [1, 3] gives 周一，周三.
                    if (i != repeatDays.size - 1) {
                        builder.append("，")
                    }
                }
                builder.toString()
            }
        }
    }

    //每天
    private fun normalizeEveryDay(): Boolean {
        // Only the size is checked, so any seven entries count as every day and are rewritten to 1
        // through 7.
        if (repeatDays.size == 7) {
            repeatDays[0] = 1
            repeatDays[1] = 2
            repeatDays[2] = 3
            repeatDays[3] = 4
            repeatDays[4] = 5
            repeatDays[5] = 6
            repeatDays[6] = 7
            return true
        }
        return false
    }

    //周末
    private fun normalizeWeekend(): Boolean {
        if (repeatDays.size == 2 && repeatDays == listOf(6, 7)) {
            repeatDays[0] = 6
            repeatDays[1] = 7
            return true
        }
        return false
    }

    //工作日
    private fun normalizeWorkday(): Boolean {
        if (repeatDays.size == 5 && repeatDays == listOf(1, 2, 3, 4, 5)) {
            repeatDays[0] = 1
            repeatDays[1] = 2
            repeatDays[2] = 3
            repeatDays[3] = 4
            repeatDays[4] = 5
            return true
        }
        return false
    }

    /**
     * 获取计划描述文案(描述性)
     * @return
     * 例如下午，周一、周二，周六等
     * 早上，每个工作日等
     */
    fun describe(): String = "${periodName()}，${describeRepeat()}"

    /**
     * Values outside 1..7 and days already present are skipped.
     */
    fun addDay(day: Int) {
        if (day in 1..7) {
            if (!repeatDays.contains(day)) {
                repeatDays.add(day)
            }
        }
    }

    fun removeDay(day: Int) {
        // Walking backwards keeps removeAt from shifting indices not yet visited, so every
        // occurrence of day is removed.
        var i = repeatDays.size
        while (--i >= 0) {
            val repeatDay = repeatDays[i]
            if (repeatDay == day) {
                repeatDays.removeAt(i)
            }
        }
    }

    /**
     * Single-digit parts get a leading zero: hour 7, minute 5 gives 07:05.
     */
    fun formatTime(): String {
        val builder = StringBuilder()
        if (hour < 10) {
            builder.append(0)
        }
        builder.append(hour)
        builder.append(":")
        if (minute < 10) {
            builder.append(0)
        }
        builder.append(minute)
        return builder.toString()
    }
}
