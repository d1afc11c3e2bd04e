package app.build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ble";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.example.ble";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1030;
  public static final String VERSION_NAME = "1.1.4";
}
