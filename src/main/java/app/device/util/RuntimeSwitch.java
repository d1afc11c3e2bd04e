/*
 * Holds one process-wide boolean flag, off by default, read and set statically.
 */
package app.device.util;

public class RuntimeSwitch {
    public static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        RuntimeSwitch.enabled = enabled;
    }

    public static boolean getEnabled() {
        return enabled;
    }
}
