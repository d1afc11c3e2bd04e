package app.ble.search

/**
 * 元组匹配
 */
interface ItemMatcher<in T> {
    /**
     * 元素判断
     * @param item 待判断的元素
     * @return 元素是否符合
     */
    fun matches(item: T): Boolean
}
