/*
 * Stand-in for the TV store's pay SDK logger: writes to Android's log.
 */
package app.pay.core;

import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void log(String message) {
        Log.d("PaySdk", message);
    }

    public static void log(String tag, String message) {
        Log.d("PaySdk", tag + message);
    }
}
