/*
 * The default BleLogger installed by BleLog until registerImpl replaces it. Because the class is
 * open, a subclass can override only the levels it wants to output and inherit no-ops for the
 * rest.
 */
package app.device.util

import android.util.Log

/**
 * Builds the messages but writes nothing.
 */
open class SilentLogger: BleLogger {

    override fun errorWithHash(hashCode: Int, tag: String?, msg: String?) {
        val message = "hashcode:${hashCode}, ${msg}"
    }

    override fun error(tag: String?, msg: String?) {
    }

    override fun warnWithHash(hashCode: Int, tag: String?, msg: String?) {
        val message = "hashcode:${hashCode}, ${msg}"
    }

    override fun warn(tag: String?, msg: String?) {
    }

    override fun infoWithHash(hashCode: Int, tag: String?, msg: String?) {
        val message = "hashcode:${hashCode}, ${msg}"
    }

    override fun info(tag: String?, msg: String?) {
    }

    override fun errorWithStack(hashCode: Int, tag: String?, msg: String?) {
        // Creating a Throwable records the current call stack, and Log.getStackTraceString renders
        // it. errorWithStack therefore still pays for stack capture and formatting even though the
        // string is dropped. Log is an Android API, so this needs the Android runtime.
        val stack = Throwable()
        val message = "hashcode:${hashCode}, ${msg}, stack=\n${Log.getStackTraceString(stack)}"
    }

    override fun verboseWithHash(hashCode: Int, tag: String?, msg: String?) {
        val message = "hashcode:${hashCode}, ${msg}"
    }

    override fun verbose(tag: String?, msg: String?) {
    }

    override fun debugWithHash(hashCode: Int, tag: String?, msg: String?) {
        val message = "hashcode:${hashCode}, ${msg}"
    }

    override fun debug(tag: String?, msg: String?) {
    }

}
