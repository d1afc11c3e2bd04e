/*
 * Mutable switch setting with an enabled flag, a level and an active flag, defaulting to false, 0
 * and true.
 */
package app.cache.proto

class BleSwitchState @JvmOverloads constructor(
        /**
         * true 开启
         */
        var enabled: Boolean = false,
        var level: Int = 0,
        var active: Boolean = true
)
