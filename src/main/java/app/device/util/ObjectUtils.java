package app.device.util;

public class ObjectUtils {

    // prevent instantiate of ObjectUtils
    public ObjectUtils() {
        throw new AssertionError();
    }

	public static <V> int compareNullSafe(V obj1, V obj2) {
		// null is less than anything
		if (obj1 == null) {
			return obj2 == null ? 0 : -1;
		}
		// we know first is not null
		if (obj2 == null) {
			return 1;
		}

		// Throws ClassCastException when obj1 is not Comparable; nulls always sort first.
		Comparable<V> comparable1 = (Comparable<V>) obj1;
		return comparable1.compareTo(obj2);
	}

	public static boolean equalsNullSafe(Object obj1, Object obj2) {
        // The identity check covers two nulls as well as the same instance.
        return obj1 == obj2 ? true : obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
}
