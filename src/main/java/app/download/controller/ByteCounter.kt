package app.download.controller

class ByteCounter {

    var totalBytes = 0L

    val readableBytes: String
        get() = e.i.a.q.c_2.a(totalBytes, true)

    /**
     * Synchronized so increments from different threads are not lost.
     */
    @Synchronized
    fun addBytes(bytes: Long) {
        totalBytes += bytes
    }

}
