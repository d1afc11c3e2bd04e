/*
 * Extends filter lists so that an empty list, or any one unrestricted filter, makes the whole list
 * an unrestricted search.
 */
package app.ble.search

import app.ble.search.FilterBleScanner.FilterCompat

fun List<FilterCompat>.isFullSearch(): Boolean {
    //空列表，或只要有其中一个是全局搜索，则对整个列表进行全局搜索
    return isEmpty() || any { it.isFullSearch() }
}

fun List<FilterCompat>.isFullSearchExceptUUID(): Boolean {
    //空列表，或只要有其中一个是全局搜索，则对整个列表进行全局搜索
    return isEmpty() || any { it.isFullSearchExceptUUID() }
}
