/*
 * Adapts buildSysInfo to the function type that lazy expects, so BleLog's lazy calls it once, on
 * first use of getSysInfo.
 */
package app.device.util

object SysInfoSupplier: () -> String {

    override fun invoke(): String {
        return BleLog.buildSysInfo()
    }

}
