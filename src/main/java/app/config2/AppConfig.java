/*
 * Fixed build constants: application id, build type, a debug flag set to false, version code 1 and
 * version name "1.0".
 */
package app.config2;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.paint.btcore";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";
}
