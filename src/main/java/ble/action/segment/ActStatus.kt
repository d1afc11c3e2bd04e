/*
 * Maps a success flag to a status: true gives 0, false gives 257.
 */
package ble.action.segment

fun Boolean.toActStatus() = if (this) {
    0
} else {
    257
}
