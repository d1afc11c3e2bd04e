/*
 * Stand-in for React Native (the React Native Android SDK is not served here: Maven Central has only the 2016
 * react-native 0.20.1 AAR, which lacks the API the app calls and whose maps and engine are native). Only the
 * members the app calls; the course script runs on Rhino (see ReactInstanceManager).
 */
package com.facebook.react.bridge;

public class ReadableNativeMap extends NativeMap implements ReadableMap {
    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    private Object get(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("No such key: " + name);
        }
        return values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public ReadableNativeArray getArray(String name) {
        return (ReadableNativeArray) get(name);
    }

    @Override
    public ReadableNativeMap getMap(String name) {
        return (ReadableNativeMap) get(name);
    }
}
