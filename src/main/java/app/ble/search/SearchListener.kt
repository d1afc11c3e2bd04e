/*
 * Interface with two no-argument callbacks for start and stop events.
 */
package app.ble.search

internal interface SearchListener {
    fun onStart()
    fun onStop()
}
