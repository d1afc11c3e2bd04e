/*
 * Stand-in for SoLoader, the loader of React Native's native libraries. The served package
 * (com.facebook.soloader:soloader) can't start under Robolectric (the app has no native library directory),
 * and the React Native stand-in's engine (Rhino) has no native libraries to load: init does nothing.
 */
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
