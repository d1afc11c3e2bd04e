/*
 * Declares a single callback, onRelease, that implementing types must provide.
 */
package app.adapter

interface Releasable {
    fun onRelease()
}
