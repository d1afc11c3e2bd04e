/*
 * Maps a Boolean to 1 or 0, and any nonzero Int to true.
 */
@file:JvmName("BoolIntUtils")
package app.util2

fun toInt(it: Boolean): Int {
    return if (it) {1} else {0}
}

fun toBoolean(it: Int): Boolean {
    return it != 0
}
