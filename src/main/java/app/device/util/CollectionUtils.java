/*
 * Static helpers over arrays and lists: emptiness checks, stepping to the neighbour of an element
 * in an array with optional wrap-around, membership tests and in-place reversal. The neighbour
 * lookups find the first slot matching through ObjectUtils.equalsNullSafe and then move one
 * position; nextElement and previousElement are the same lookups with null as the fallback.
 */
package app.device.util;

import java.util.List;

public class CollectionUtils {
	/**
	 * Throws so that the class is only used through its static members.
	 */
	public CollectionUtils() {
		throw new AssertionError();
	}

	public static <V> boolean isArrayEmpty(final V[] array) {
		return (array == null || array.length == 0);
	}

	public static <V> V nextElementOrDefault(final V[] array, final V currentElement, final V defaultValue, final boolean isLoop) {
		if (isArrayEmpty(array)) {
			return defaultValue;
		}

		int currentIndex = -1;
		for (int i = 0; i < array.length; i++) {
			if (ObjectUtils.equalsNullSafe(currentElement, array[i])) {
				currentIndex = i;
				break;
			}
		}

		// An element that is not found, or the last one without looping, gives the default; e.g.
		// in {a, b, c}, next of c gives a only when looping.
		if (currentIndex == -1) {
			return defaultValue;
		} else if (currentIndex == array.length - 1) {
			return isLoop ? array[0] : defaultValue;
		} else {
			return array[currentIndex + 1];
		}
	}

	public static <V> V previousElementOrDefault(final V[] array, final V currentElement, final V defaultValue, final boolean loop) {
		if (isArrayEmpty(array)) {
			return defaultValue;
		}

		int currentIndex = -1;
		for (int i = 0; i < array.length; i++) {
			if (ObjectUtils.equalsNullSafe(currentElement, array[i])) {
				currentIndex = i;
				break;
			}
		}

		if (currentIndex == -1) {
			return defaultValue;
		} else if (currentIndex == 0) {
			return loop ? array[array.length - 1] : defaultValue;
		} else {
			return array[currentIndex - 1];
		}
	}

	public static <V> V previousElement(final V[] array, final V currentElement, final boolean loop) {
		return previousElementOrDefault(array, currentElement, null, loop);
	}

	public static <V> V nextElement(final V[] array, final V currentElement, final boolean loop) {
		return nextElementOrDefault(array, currentElement, null, loop);
	}

	/**
	 * 列表中是否包含对象，调用 equals 进行对象相等性比较
	 */
	public static <T> boolean containsElement(List<T> list, T elem) {
		boolean ret = false;
		if (list != null && !list.isEmpty()) {
			for (T item : list) {
				// equals is called on each list item, so a null item reached before a match throws
				// NullPointerException.
				if (item.equals(elem)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 数组反排序
	 */
	public static <T> void reverseArray(T[] array) {
		if (array != null && array.length > 1) {
			int length = array.length;
			// Pairs are swapped inward up to the middle; an odd-length array keeps its centre
			// element in place.
			for (int i = 0, size = length / 2; i < size; i++) {
				T tmp = array[i];
				array[i] = array[length - 1 - i];
				array[length - 1 - i] = tmp;
			}
		}
	}

	public static <T> boolean containsAnyElement(List<T> fullList, List<T> checkedList) {
		boolean containsAny = false;
		if (fullList != null && !fullList.isEmpty()) {
			if (checkedList != null && !checkedList.isEmpty()) {
				for (T item : fullList) {
					// Stops at the first item of fullList that checkedList contains, comparing
					// with the items of checkedList as receivers.
					if (containsElement(checkedList, item)) {
						containsAny = true;
						break;
					}
				}
			}
		}
		return containsAny;
	}

	/**
	 * @param list 集合
	 * @return true: 列表为空或长度为0
	 */
	public static boolean isListEmpty(List list) {
		return list == null || list.size() == 0;
	}
}
