/*
 * Routes every static logging call to one replaceable BleLogger and caches a one-line description
 * of the device's build. The companion passes each level method unchanged to impl. impl starts as
 * a SilentLogger and is swapped by registerImpl, so anything logged before registration goes to
 * that default. getSysInfo reads a lazy value whose initializer, SysInfoSupplier, calls back into
 * buildSysInfo, so the text is built on the first request and reused afterwards.
 */
package app.device.util

import android.os.Build

class BleLog {

    companion object Dispatcher {

        /**
         * Replaced wholesale by registerImpl. Every forwarding method reads it at call time, so a
         * newly registered logger takes effect on the next call.
         */
        private var impl: BleLogger = SilentLogger()

        /**
         * The default lazy mode synchronizes the first computation, so concurrent first callers
         * still run buildSysInfo only once.
         */
        private val sysInfoLazy = lazy(SysInfoSupplier)

        @JvmStatic
        fun registerImpl(impl: BleLogger) {
            this.impl = impl
        }

        @JvmStatic
        fun errorWithHash(hashCode: Int, tag: String?, msg: String?) {
            impl.errorWithHash(hashCode, tag, msg)
        }

        @JvmStatic
        fun error(tag: String?, msg: String?) {
            impl.error(tag, msg)
        }

        @JvmStatic
        fun warnWithHash(hashCode: Int, tag: String?, msg: String?) {
            impl.warnWithHash(hashCode, tag, msg)
        }

        @JvmStatic
        fun warn(tag: String?, msg: String?) {
            impl.warn(tag, msg)
        }

        @JvmStatic
        fun infoWithHash(hashCode: Int, tag: String?, msg: String?) {
            impl.infoWithHash(hashCode, tag, msg)
        }

        @JvmStatic
        fun info(tag: String?, msg: String?) {
            impl.info(tag, msg)
        }

        @JvmStatic
        fun errorWithStack(hashCode: Int, tag: String?, msg: String?) {
            impl.errorWithStack(hashCode, tag, msg)
        }

        @JvmStatic
        fun verboseWithHash(hashCode: Int, tag: String?, msg: String?) {
            impl.verboseWithHash(hashCode, tag, msg)
        }

        @JvmStatic
        fun verbose(tag: String?, msg: String?) {
            impl.verbose(tag, msg)
        }

        @JvmStatic
        fun debugWithHash(hashCode: Int, tag: String?, msg: String?) {
            impl.debugWithHash(hashCode, tag, msg)
        }

        @JvmStatic
        fun debug(tag: String?, msg: String?) {
            impl.debug(tag, msg)
        }

        @JvmStatic
        fun getSysInfo(): String {
            return loadSysInfo()
        }

        private fun loadSysInfo(): String {
            return sysInfoLazy.value
        }

        /**
         * Builds a fresh string on each call and bypasses the cached value. Each append closes the
         * previous field's bracket before opening its own, which gives "VERSION.RELEASE:[x]
         * VERSION.CODENAME:[y] ... USER:[z]". If any read throws, the exception is printed and the
         * text gathered up to that point is returned.
         */
        fun buildSysInfo(): String {
            val builder = StringBuilder()

            try {
                builder.append("VERSION.RELEASE:[" + Build.VERSION.RELEASE)
                builder.append("] VERSION.CODENAME:[" + Build.VERSION.CODENAME)
                builder.append("] VERSION.INCREMENTAL:[" + Build.VERSION.INCREMENTAL)
                builder.append("] BOARD:[" + Build.BOARD)
                builder.append("] DEVICE:[" + Build.DEVICE)
                builder.append("] DISPLAY:[" + Build.DISPLAY)
                builder.append("] FINGERPRINT:[" + Build.FINGERPRINT)
                builder.append("] HOST:[" + Build.HOST)
                builder.append("] MANUFACTURER:[" + Build.MANUFACTURER)
                builder.append("] MODEL:[" + Build.MODEL)
                builder.append("] PRODUCT:[" + Build.PRODUCT)
                builder.append("] TAGS:[" + Build.TAGS)
                builder.append("] TYPE:[" + Build.TYPE)
                builder.append("] USER:[" + Build.USER + "]")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return builder.toString()
        }
    }

}
