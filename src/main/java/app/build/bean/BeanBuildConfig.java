/*
 * Compile-time constants for the bean module: a release build with debugging off, version name 1.0
 * and version code 1.
 */
package app.build.bean;

public final class BeanBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ble.bean";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
