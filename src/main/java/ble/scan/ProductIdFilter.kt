package ble.scan

import app.ble.search.ItemMatcher
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

/**
 * Lets through only the parsed device whose id is the product id searched for.
 */
class ProductIdFilter(private val productId: String) : ItemMatcher<ElmetraHealthDevice> {
    override fun matches(item: ElmetraHealthDevice): Boolean = productId.equals(item.id, ignoreCase = true)
}
