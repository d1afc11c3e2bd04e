/*
 * Holds the library's fixed build settings as compile-time constants: version name, debug switch,
 * package name, flavor, build type and SDK code.
 */
package device.identity;

/**
 * 应用配置
 *
 */
public final class AppConfig {

    /**
     * 版本号
     */
    public static final String VERSION_NAME = "1.0";

    /**
     * 是否Debug
     */
    public static final boolean DEBUG = false;

    /**
     * 包名
     */
    public static final String APP_PACKAGE = "com.example.deviceid";

    /**
     * 版本渠道
     */
    public static final String FLAVOR = "";

    /**
     * 当前版本BuildType
     */
    public static final String BUILD_TYPE = "release";

    public static final int SDK_CODE = 3;

}
