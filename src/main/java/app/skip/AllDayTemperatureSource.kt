/*
 * Maps numeric codes for where a temperature was measured to enum constants, and any unknown code
 * falls back to WRIST.
 */
package app.skip

enum class AllDayTemperatureSource(val value:Int) {
    WRIST(0), //手腕
    FOREHEAD(1), //额头
    ARMPIT(2); ///腋窝

    companion object {
        @JvmStatic
        fun fromValue(type:Int): AllDayTemperatureSource = when(type){
            WRIST.value -> WRIST
            FOREHEAD.value -> FOREHEAD
            ARMPIT.value -> ARMPIT
            else -> WRIST
        }
    }
}
