/*
 * Declares an empty singleton object with no members.
 */
package ble.util

object InstanceHolder
