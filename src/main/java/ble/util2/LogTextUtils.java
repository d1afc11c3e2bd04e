package ble.util2;

import java.nio.charset.StandardCharsets;

import app.util2.RingBuffer;

/**
 * Turns a device log collected in a RingBuffer into text (ASCII lines), draining the buffer.
 */
public class LogTextUtils {

    public static String toText(RingBuffer buffer) {
        byte[] all = buffer.readAll();
        return all == null ? "" : new String(all, StandardCharsets.US_ASCII);
    }
}
