package app.adapter

/**
 * Contract for lists whose items can be read and removed by position.
 */
interface ItemList {
    fun getItems(): ArrayList<*>
    fun remove(position: Int)
}
