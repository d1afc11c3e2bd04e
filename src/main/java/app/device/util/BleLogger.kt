/*
 * Defines the eleven logging operations that BleLog forwards to, implemented by ConsoleLogger and
 * SilentLogger. The WithHash forms and errorWithStack take an extra hashCode for the
 * implementation to fold into the message.
 */
package app.device.util

interface BleLogger {
    fun errorWithHash(hashCode: Int, tag: String?, msg: String?)
    fun error(tag: String?, msg: String?)
    fun warnWithHash(hashCode: Int, tag: String?, msg: String?)
    fun warn(tag: String?, msg: String?)
    fun infoWithHash(hashCode: Int, tag: String?, msg: String?)
    fun info(tag: String?, msg: String?)
    fun errorWithStack(hashCode: Int, tag: String?, msg: String?)
    fun verboseWithHash(hashCode: Int, tag: String?, msg: String?)
    fun verbose(tag: String?, msg: String?)
    fun debugWithHash(hashCode: Int, tag: String?, msg: String?)
    fun debug(tag: String?, msg: String?)
}
