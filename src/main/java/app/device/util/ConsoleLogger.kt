/*
 * Writes each log call to standard output as "[level] [tag] message", using the letters e, w, i, v
 * and d. Every WithHash variant prefixes the message with "hashcode:N, " and hands it to the plain
 * method of the same level. For example, warnWithHash(42, "Scan", "lost") prints "[w] [Scan]
 * hashcode:42, lost". A null tag or message appears as the text null.
 */
package app.device.util

class ConsoleLogger: BleLogger {

    override fun errorWithHash(hashCode: Int, tag: String?, msg: String?) {
        error(tag, "hashcode:${hashCode}, ${msg}")
    }

    override fun error(tag: String?, msg: String?) {
        println("[e] [${tag}] ${msg}")
    }

    override fun warnWithHash(hashCode: Int, tag: String?, msg: String?) {
        warn(tag, "hashcode:${hashCode}, ${msg}")
    }

    override fun warn(tag: String?, msg: String?) {
        println("[w] [${tag}] ${msg}")
    }

    override fun infoWithHash(hashCode: Int, tag: String?, msg: String?) {
        info(tag, "hashcode:${hashCode}, ${msg}")
    }

    override fun info(tag: String?, msg: String?) {
        println("[i] [${tag}] ${msg}")
    }

    /**
     * No trace is captured here, and the message ends with the literal "stack=unknown".
     */
    override fun errorWithStack(hashCode: Int, tag: String?, msg: String?) {
        error(tag, "hashcode:${hashCode}, ${msg}, stack=unknown")
    }

    override fun verboseWithHash(hashCode: Int, tag: String?, msg: String?) {
        verbose(tag, "hashcode:${hashCode}, ${msg}")
    }

    override fun verbose(tag: String?, msg: String?) {
        println("[v] [${tag}] ${msg}")
    }

    override fun debugWithHash(hashCode: Int, tag: String?, msg: String?) {
        debug(tag, "hashcode:${hashCode}, ${msg}")
    }

    override fun debug(tag: String?, msg: String?) {
        println("[d] [${tag}] ${msg}")
    }

}
