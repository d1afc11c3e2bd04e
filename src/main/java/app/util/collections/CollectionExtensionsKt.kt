/*
 * Null-tolerant iteration helpers for Android's SparseArray, SparseBooleanArray and
 * SparseIntArray, plus a reversed List walk and a debug string builder. Each sparse helper returns
 * at once on a null receiver. Otherwise it visits positions 0 until size(), or size()-1 down to 0,
 * and passes keyAt and valueAt for each position. Keys therefore arrive in the array's stored
 * order and are not contiguous indices.
 */
package app.util.collections

import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray

/**
 * 遍历集合
 * [SparseArray]
 */
internal fun <T> SparseArray<T>?.forEachIndexed(block: (key: Int, value: T) -> Unit) {
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index))
    }
}

/**
 * 反向遍历集合
 * [SparseArray]
 */
internal fun <T> SparseArray<T>?.forEachIndexedReversed(block: (key: Int, value: T) -> Unit) {
    this ?: return
    (size() - 1 downTo 0).forEach { index ->
        block(keyAt(index), valueAt(index))
    }
}

/**
 * 反向遍历集合
 * [SparseArray]
 */
internal fun <T> SparseArray<T>?.forEachIndexedBackward(block: (key: Int, value: T) -> Unit) {
    // Visits the same positions in the same order as forEachIndexedReversed.
    this ?: return
    (size() - 1 downTo 0).forEach { index ->
        block(keyAt(index), valueAt(index))
    }
}

/*
 *遍历集合并拿到当前index
 * [SparseArray]
 */
internal fun <T> SparseArray<T>?.forEachIndexedWithIndex(block: (key: Int, value: T, index: Int) -> Unit) {
    // The index is the storage position, not the key. For example, keys 3 and 10 arrive as (3,
    // value, 0) and (10, value, 1).
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index), index)
    }
}

/**
 * 反向遍历集合并拿到当前index
 * [SparseArray]
 */
internal fun <T> SparseArray<T>?.forEachIndexedReversedWithIndex(block: (key: Int, value: T, index: Int) -> Unit) {
    // The index counts down, so the first call gets size()-1 and the last call gets 0.
    this ?: return
    (size() - 1 downTo 0).forEach { index ->
        block(keyAt(index), valueAt(index), index)
    }
}

/**
 * 遍历集合
 * [SparseBooleanArray]
 */
internal fun SparseBooleanArray?.forEachBooleanIndexed(block: (key: Int, value: Boolean) -> Unit) {
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index))
    }
}

/**
 * 遍历集合并拿到当前index
 * [SparseBooleanArray]
 */
internal fun SparseBooleanArray?.forEachBooleanIndexedWithIndex(block: (key: Int, value: Boolean, index: Int) -> Unit) {
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index), index)
    }
}

/**
 * 遍历集合
 * [SparseIntArray]
 */
internal fun SparseIntArray?.forEachIntIndexed(block: (key: Int, value: Int) -> Unit) {
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index))
    }
}

/**
 * 遍历集合并拿到当前index
 * [SparseIntArray]
 */
internal fun SparseIntArray?.forEachIntIndexedWithIndex(block: (key: Int, value: Int, index: Int) -> Unit) {
    this ?: return
    repeat(size()) { index ->
        block(keyAt(index), valueAt(index), index)
    }
}

/**
 * 反向遍历[List]，并拿到当前元素的index
 */
internal fun <T> List<T>.forEachIndexedReverse(action: (Int, T) -> Unit) {
    // On an empty list, the range -1 downTo 0 is empty, so action is never called.
    for (index in size - 1 downTo 0) {
        action(index, this[index])
    }
}

/**
 * 把 {@link List<T>} 转换成 {@link String}
 *
 * @param listData [List<T>]
 */
internal fun <T> toDebugString(listData: List<T>?): String {
    // A null list yields "[null list]", and an empty list yields "[\n]\n". For example, listOf(1,
    // 2) gives "[\n1\n2\n]\n".
    return listData?.run {
        StringBuilder().run {
            append("[").append("\n")
            for (t in listData) {
                // Each element is written through its toString on its own line, and a null element
                // prints as "null".
                append(t).append("\n")
            }
            append("]").append("\n").toString()
        }
    } ?: "[null list]"
}
