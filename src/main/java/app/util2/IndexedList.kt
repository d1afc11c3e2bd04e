/*
 * Keeps two parallel ArrayLists, one of items and one of each item's hashCode taken when it was
 * inserted, so items can be found or removed by hash as well as by index. Every add and removal
 * changes both lists at the same index, which keeps them aligned. Hash lookups return the first
 * match, and an item changed after insertion keeps its old hash.
 */
package app.util2

/**
 * 同时保存元素及其hashCode的列表
 */
class IndexedList<T : Any> : Iterable<T> {
    private val items = ArrayList<T>();
    private val hashes = ArrayList<Int>();
    public var cursor = 0;

    public fun getSize(): Int {
        return items.size;
    }

    fun add(item: T) {
        items.add(item);
        hashes.add(item.hashCode());
    }

    fun add(index: Int, item: T) {
        items.add(index, item);
        hashes.add(index, item.hashCode());
    }

    fun remove(item: T): Boolean {
        try {
            val index = items.indexOf(item);
            if (index < 0) {
                return false;
            }
            removeAt(index);
            return true;
        } catch (e: Exception) {
            e.printStackTrace();
            return false;
        }
    }

    public fun removeAt(index: Int): T? {
        if (index < 0 || index >= items.size) {
            return null;
        }
        hashes.removeAt(index);
        return items.removeAt(index);
    }

    public fun removeByHash(hash: Int): T? {
        // A missing hash gives index -1, which removeAt turns into null instead of throwing.
        val index = hashes.indexOf(hash);
        return removeAt(index);
    }

    public fun get(index: Int): T? {
        if (index < 0 || index >= items.size) {
            return null;
        }
        return items[index];
    }

    public fun getByHash(hash: Int): T? {
        val index = hashes.indexOf(hash);
        if (index < 0) {
            return null;
        }
        return items[index];
    }

    override fun iterator(): Iterator<T> {
        return items.iterator();
    }

    /**
     * 如果有相同的元素则在原位置替换它，否则加到末尾
     */
    public fun replaceOrAdd(item: T) {
        var index = items.indexOf(item);
        if (index >= 0) {
            // Removing and reinserting at the same index stores the hash of the new item.
            removeAt(index);
            add(index, item);
        } else {
            add(item);
        }
    }
}
