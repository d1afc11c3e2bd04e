/*
 * Declares list access with positional removal over an untyped item list.
 */
package app.adapter

interface ItemList {
    val items: ArrayList<*>
    fun remove(position: Int)
}
