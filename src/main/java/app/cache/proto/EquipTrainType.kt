/*
 * Maps device training type codes to enum entries and Chinese display names; the codes are not
 * contiguous (0x0b is absent), so lookups use explicit when branches instead of ordinals.
 */
package app.cache.proto

/**
 * 训练类型
 */
enum class EquipTrainType  constructor(value: Int) {
    UNKNOWN(-1),
    YOGA(0x08),
    RIDE(0x09),
    SPINNING(0x0a),
    FREE_STYLE(0x0c),
    BADMINTON(0x0d);

    private val value: Int

    init {
        this.value = value
    }

    fun getValue(): Int {
        return value
    }
    /**
     * Switches on the stored code, so UNKNOWN (-1) yields the unknown label.
     */
    fun getName(): String {
        return when (value) {
            0x08 -> "瑜伽"
            0x09 -> "骑行"
            0x0a -> "动感单车"
            0x0c -> "自由训练"
            0x0d -> "羽毛球"
            else -> "未知"
        }
    }

    companion object {
        /**
         * Unmatched codes, including -1 and 0x0b, return UNKNOWN.
         */
        fun fromValue(value: Int): EquipTrainType {
            return when (value) {
                0x08 -> YOGA
                0x09 -> RIDE
                0x0a -> SPINNING
                0x0c -> FREE_STYLE
                0x0d -> BADMINTON
                else -> UNKNOWN
            }
        }
    }
}
