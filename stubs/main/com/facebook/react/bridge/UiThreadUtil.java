/*
 * Stand-in for React Native (the React Native Android SDK is not served here: Maven Central has only the 2016
 * react-native 0.20.1 AAR, which lacks the API the app calls and whose maps and engine are native). Only the
 * members the app calls; the course script runs on Rhino (see ReactInstanceManager).
 */
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
    private static Handler uiHandler;

    /** Posts to the main thread (also when called on it). */
    public static synchronized void runOnUiThread(Runnable runnable) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        uiHandler.post(runnable);
    }
}
