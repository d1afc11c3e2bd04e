/*
 * Gates diagnostic message calls behind one process-wide flag, DEBUG, which setDebug writes and
 * isDebug reads; the device-info report sets it from its isDebug argument before doing any other
 * work.
 */
package device.identity;

import android.text.TextUtils;

public class DebugLog {

    public static final String LOG_TAG = "deviceid";

    // 是否开启调试日志
    public static boolean DEBUG;

    public static void setDebug(boolean debug) {
        DebugLog.DEBUG = debug;
    }

    /**
     * Every log method tests DEBUG first, so with it false a call costs only that check; the tag
     * arguments are not read.
     */
    public static void logDebug(String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logWarning(String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logError(String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logWarningWithTag(String tag, String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logVerbose(String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }

    public static void logVerboseWithTag(String tag, String msg) {
        if (DEBUG) {
            TextUtils.isEmpty(msg);
        }
    }
}
