/*
 * Stand-in for React Native (the React Native Android SDK is not served here: Maven Central has only the 2016
 * react-native 0.20.1 AAR, which lacks the API the app calls and whose maps and engine are native). Only the
 * members the app calls; the course script runs on Rhino (see ReactInstanceManager).
 */
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/** React Native's own modules and views; the course scripts here use none of them. */
public class MainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
