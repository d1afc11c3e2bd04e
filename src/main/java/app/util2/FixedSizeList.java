/*
 * Bounds an ArrayList by checking maxSize whenever add(E) is called, either dropping the oldest
 * element or refusing the new one as the policy chooses.
 */
package app.util2;

import java.util.ArrayList;

/**
 * 限制容量的列表，如果超过限制，是删除前面的还是取消添加
 */
public class FixedSizeList<E> extends ArrayList<E> {
    public static final String LOG_TAG = FixedSizeList.class.getSimpleName();

    public int maxSize;
    public OverflowPolicy type = OverflowPolicy.REMOVE_FIRST;

    public enum OverflowPolicy {
        REMOVE_FIRST,
        NO_PUT
    }

    public FixedSizeList() {
        this.maxSize = 20;
    }

    public FixedSizeList(int maxSize) {
        this.maxSize = maxSize;
    }

    public FixedSizeList(int maxSize, OverflowPolicy type) {
        this.maxSize = maxSize;
        this.type = type;
    }

    @Override
    public boolean add(E object) {
        // At the limit, NO_PUT returns false and leaves the list unchanged, while REMOVE_FIRST
        // removes index 0 and logs it before appending.
        if (size() >= maxSize) {
            if (type == OverflowPolicy.NO_PUT) {
                return false;
            }
            E remove = this.remove(0);
            Log2.error(LOG_TAG, "excel FixedSizeList's max size, so remove the first, remove=" + remove);
        }
        return super.add(object);
    }
}
