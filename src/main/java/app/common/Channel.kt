/*
 * Maps each distribution channel to a fixed integer code held in value.
 */
package app.common

enum class Channel(val value: Int) {
    CHANG_HONG(10000),

    XIAO_MI(20000),

    DANG_BEI(30000)
}
