/*
 * Static logging at five levels, verbose to error, each passing tag and message unchanged to the
 * matching BleLog method; @JvmStatic lets Java call them on Log2.
 */
package app.util2

import app.device.util.BleLog

class Log2 {
	companion object {
		@JvmStatic
		fun verbose(tag: String, log: String) {
			BleLog.verbose(tag, log)
		}

		@JvmStatic
		fun debug(tag: String, log: String) {
			BleLog.debug(tag, log)
		}

		@JvmStatic
		fun info(tag: String, log: String) {
			BleLog.info(tag, log)
		}

		@JvmStatic
		fun warn(tag: String, log: String) {
			BleLog.warn(tag, log)
		}

		@JvmStatic
		fun error(tag: String, log: String) {
			BleLog.error(tag, log)
		}
	}
}
