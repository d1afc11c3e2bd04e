/*
 * Keeps a running byte total, added to under a lock, with a human-readable form.
 */
package app.download.controller

import com.liulishuo.okdownload.core.Util

class ByteCounter {

    var totalBytes = 0L

    val readableBytes: String
        get() = Util.humanReadableBytes(totalBytes, true)

    @Synchronized
    fun addBytes(bytes: Long) {
        totalBytes += bytes
    }

}
