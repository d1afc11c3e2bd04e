/*
 * Build constants for a release build of one flavor. As compile-time constants, they are inlined
 * wherever they are read.
 */
package app.training2;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.tvsport";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dangbei";
    public static final int VERSION_CODE = 1030;
    public static final String VERSION_NAME = "1.1.4";
    public static final int TIMEOUT_MS = 30000;
}
