/*
 * Stand-in for React Native (the React Native Android SDK is not served here: Maven Central has only the 2016
 * react-native 0.20.1 AAR, which lacks the API the app calls and whose maps and engine are native). Only the
 * members the app calls; the course script runs on Rhino (see ReactInstanceManager).
 */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map on its way between Java and the script: numbers (Double), strings, booleans, maps, arrays, null. */
public abstract class NativeMap {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> toMap() {
        return values;
    }

    @Override
    public String toString() {
        return json(values);
    }

    static String json(Object v) {
        if (v instanceof NativeMap) v = ((NativeMap) v).values;
        if (v instanceof NativeArray) v = ((NativeArray) v).values;
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append('"').append(e.getKey()).append("\":").append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            b.append('[');
            for (Object o : (List<?>) v) {
                if (b.length() > 1) b.append(',');
                b.append(json(o));
            }
            return b.append(']').toString();
        }
        return v instanceof String ? '"' + (String) v + '"' : String.valueOf(v);
    }
}
