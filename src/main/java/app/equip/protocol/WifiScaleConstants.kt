/*
 * Groups timeouts, status codes and command identifiers in a companion object, so they are read as
 * WifiScaleConstants.NAME.
 */
package app.equip.protocol

/**
 * WIFI秤常量定义
 */
class WifiScaleConstants {
    companion object {
        const val TIMEOUT_SHORT: Long = 20L
        const val TIMEOUT_LONG: Long = 10000L

        /**
         * The three statuses are 0, 1 and 2.
         */
        const val STATUS_SUCCESS = 0
        const val STATUS_FAILURE = 1
        const val STATUS_PENDING = 2

        const val CMD_WEIGHT = 241
        const val CMD_BODY_FAT = 242
        const val DEFAULT_VALUE = 0

        /**
         * Seven identifiers with consecutive values, each one greater than the last.
         */
        const val CMD_ID_1 = 286331649
        const val CMD_ID_2 = 286331650
        const val CMD_ID_3 = 286331651
        const val CMD_ID_4 = 286331652
        const val CMD_ID_5 = 286331653
        const val CMD_ID_6 = 286331654
        const val CMD_ID_7 = 286331655
    }
}
