/*
 * Stand-in for React Native (the React Native Android SDK is not served here: Maven Central has only the 2016
 * react-native 0.20.1 AAR, which lacks the API the app calls and whose maps and engine are native). Only the
 * members the app calls; the course script runs on Rhino (see ReactInstanceManager).
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array on its way between Java and the script: numbers (Double), strings, booleans, maps, arrays, null. */
public abstract class NativeArray {
    protected final List<Object> values = new ArrayList<>();

    public List<Object> toList() {
        return values;
    }

    @Override
    public String toString() {
        return NativeMap.json(values);
    }
}
