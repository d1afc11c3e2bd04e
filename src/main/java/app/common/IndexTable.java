/*
 * Holds event code constants and a 100-entry table filled with its own indices, so indexAt(i)
 * returns i for 0 to 99 and throws ArrayIndexOutOfBoundsException otherwise.
 */
package app.common;

public class IndexTable {
	public static final int[] INDEX_VALUES = new int[100];
    public static final int EVENT_START = 1011;
    public static final int EVENT_PAUSE = 1027;
    public static final int EVENT_RESUME = 1029;
    public static final int EVENT_SEEK = 1039;
    public static final int EVENT_SCORE = 1078;
    public static final int EVENT_FINISH = 1081;
    public static final int EVENT_ERROR = 1082;
    public static final int EVENT_CLOSE = 1083;
	static {
		int index = 0;
		while (index < 100) {
			INDEX_VALUES[index] = index;
			index++;
		}
	}

	public static int indexAt(int i) {
		return INDEX_VALUES[i];
	}
}
