/*
 * Pairs an object id with its raw bytes. toString prints the bytes' values rather than the array
 * reference.
 */
package accessory.advert

import java.util.Arrays

data class MijiaObject(val id: Int, val content: ByteArray) {
    override fun toString(): String {
        return "MijiaObject(id=$id, content=${Arrays.toString(content)})"
    }
}
