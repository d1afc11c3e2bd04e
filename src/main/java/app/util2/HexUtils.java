/*
 * Formats bytes as two-digit lower-case hex, either written to the verbose log or returned as
 * strings, and splits hex text on a marker only at byte-aligned positions.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

public class HexUtils {
    /**
     * Logs "0x" then a space and two digits per byte, so [0A FF] logs "0x 0a ff"; null or empty
     * input logs a fixed note instead.
     */
    public static void logHex(String tag, byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            Log2.verbose(tag, "bytes is null");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (byte b : bytes) {
            // Integer.toHexString drops leading zeros, so a single digit is padded with 0 to keep
            // every byte two characters wide.
            String hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1) {
                sb.append(" 0").append(hex);
            } else {
                sb.append(" ").append(hex);
            }
        }
        Log2.verbose(tag, sb.toString());
    }

    /**
     * Same digits with no prefix or spaces: [0A FF] gives "0aff", and null or empty gives an empty
     * string.
     */
    public static String toHexStringCompact(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1) {
                sb.append("0").append(hex);
            } else {
                sb.append("").append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Formats only the first length bytes in the style of toHexStringPrefixed; length must be at
     * most bytes.length.
     */
    public static String toHexStringLength(int length,byte... bytes){
        if (bytes == null || bytes.length == 0) {
            return "bytes is null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (int i=0;i<length;i++) {
            byte b =bytes[i];
            String hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1) {
                sb.append(" 0").append(hex);
            } else {
                sb.append(" ").append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the text logHex would log, including the "bytes is null" note for null or empty
     * input.
     */
    public static String toHexStringPrefixed(byte... bytes) {
        if (bytes == null || bytes.length == 0) {
            return "bytes is null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if(hex.length() == 1) {
                sb.append(" 0").append(hex);
            } else {
                sb.append(" ").append(hex);
            }
        }
        return sb.toString();
    }

    // Splits a hex string on marker only where the marker starts on a byte boundary; trailing
    // empty parts are dropped as String.split does.
    public static String[] splitAligned(String s, String marker) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int idx = s.indexOf(marker);
        while (idx >= 0) {
            // An even index starts a whole byte, while an odd match is skipped by searching again
            // one character later: "a1b2c3" with "b2" gives ["a1", "c3"], but "1b2c" finds "b2" at
            // 1 and stays whole.
            if (idx % 2 == 0) {
                parts.add(s.substring(start, idx));
                start = idx + marker.length();
                idx = s.indexOf(marker, start);
            } else {
                idx = s.indexOf(marker, idx + 1);
            }
        }
        parts.add(s.substring(start));
        while (!parts.isEmpty() && parts.get(parts.size() - 1).isEmpty()) {
            parts.remove(parts.size() - 1);
        }
        return parts.toArray(new String[0]);
    }
}
