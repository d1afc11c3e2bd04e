/*
 * Static helpers that render int arrays, byte arrays and integer lists as hex text, log it through
 * BleLog and return it where the method has a result. It also provides an int-array equality check
 * and a next-midnight calculation. Every logging method except logBytes first checks isLogEnabled,
 * and the array and list formatters return null, or simply return, for null input. The byte
 * formatters differ only in separator width and in how many bytes go on a line (20, 6 or 8).
 */
package device.protocol;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * BLE日志工具类
 */
public class BleLogUtil {

    /**
     * TAG is public and not final, so a caller can change the tag used by every logging method
     * except logBytes.
     */
    public static String TAG = "a";

    /**
     * 格式化int数组为16进制字符串
     */
    public static String formatInts(int[] data) {
        // This returns null when logging is off, not only for null input.
        if (!isLogEnabled()) return null;
        if (data == null) return null;
        String result = "";
        for (int i = 0; i < data.length; i++) {
            // Integer.toHexString writes negatives as eight hex digits, so -1 becomes ffffffff,
            // and small values print without leading zeros.
            result += Integer.toHexString(data[i]) + "   ";
        }
        BleLog.info(TAG, result + "   lenth:" + data.length);
        return result;
    }

    /**
     * 格式化byte数组为宽格式16进制字符串
     */
    public static String formatBytesWide(byte[] data) {
        if (!isLogEnabled()) return null;
        if (data == null) return null;
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += ByteUtils2.byteToHex(data[i]) + " ";
            // A newline follows every 20th byte, at indices 19, 39 and so on.
            if (i % 20 == 19) {
                result += "\n";
            }
        }
        BleLog.info(TAG, result);
        return result;
    }

    /**
     * 格式化byte数组为窄格式16进制字符串
     */
    public static String formatBytesNarrow(byte[] data) {
        if (!isLogEnabled()) return null;
        if (data == null) return null;
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += ByteUtils2.byteToHex(data[i]) + "   ";
            // Six bytes go on each line.
            if (i % 6 == 5) {
                result += "\n";
            }
        }
        BleLog.info(TAG, result);
        return result;
    }

    /**
     * 格式化byte数组为16进制字符串
     */
    public static String formatBytes(byte[] data) {
        if (!isLogEnabled()) return null;
        if (data == null) return null;
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += ByteUtils2.byteToHex(data[i]) + "   ";
            // Eight bytes go on each line, and the text is returned as well as logged.
            if (i % 8 == 7) {
                result += "\n";
            }
        }
        BleLog.info(TAG, result);
        return result;
    }

    /**
     * 输出带自定义TAG的byte数组日志
     */
    public static String logBytes(String tag, byte[] data) {
        // Unlike the other formatters, this one skips isLogEnabled and logs under the caller's
        // tag.
        if (data == null) return null;
        String result = "";
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF keeps bytes positive, so 0x8A prints as 8a rather than ffffff8a,
            // while 0x05 prints as 5 with no leading zero.
            result += Integer.toHexString(data[i] & 0xFF) + "   ";
        }
        BleLog.info(tag, result + "   lenth:" + data.length);
        return result;
    }

    /**
     * 输出接收数据日志
     */
    public static void logReceive(List<Integer> data) {
        if (!isLogEnabled()) return;
        if (data == null) return;
        String result = "";
        // Each Integer is unboxed, so a null element throws NullPointerException.
        for (int val : data) {
            result += Integer.toHexString(val) + "   ";
        }
        BleLog.info(TAG, "receive:" + result);
    }

    /**
     * 输出普通日志
     */
    public static void logMessage(String message) {
        if (!isLogEnabled()) return;
        BleLog.info(TAG, message);
    }

    /**
     * 判断两个int数组是否相等
     */
    public static boolean equalsArray(int[] a, int[] b) {
        // Two nulls compare unequal, as does a null paired with an array.
        if (a == null || b == null || a.length != b.length) return false;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * 获取指定时间次日零点的毫秒值
     */
    public static long nextDayMillis(long timestamp) {
        // Formatting and reparsing only the date in the default time zone drops the time of day
        // and gives that day's local midnight. One day is then added, so any moment on the 5th
        // yields the midnight that starts the 6th.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(new Date(timestamp));
        try {
            Date date = sdf.parse(dateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);
            return cal.getTimeInMillis();
        } catch (ParseException e) {
            // If parsing fails, the method falls through and returns the input timestamp
            // unchanged.
            e.printStackTrace();
        }
        return timestamp;
    }

    // 判断是否打印日志 —— 恒定为 true，已开启日志输出
    public static boolean isLogEnabled() {
        return true;
    }
}
