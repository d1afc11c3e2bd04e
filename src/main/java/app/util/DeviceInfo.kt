/*
 * Collects device and app identifiers. The Build fields are read once, when the object is first
 * used. The Android ID, version code and version name are fetched from the application context on
 * the first call and kept in private fields.
 */
package app.util

import android.os.Build
import android.provider.Settings
import app.context.AppContextHolder

object DeviceInfo {
    /**
     * 安卓手机手机系统版本
     */
    val osVersion: String = Build.VERSION.RELEASE ?: ""

    /**
     * 安卓手机型号
     */
    val model: String = Build.MODEL ?: ""

    /**
     * 制造商
     */
    val manufacturer: String = Build.MANUFACTURER ?: ""


    private var androidId: String = ""

    /**
     * AndroidId
     */
    fun getAndroidId(): String {
        // An empty cache means the value has not been fetched yet, so a lookup that returned an
        // empty value is repeated on every call.
        if (androidId.isEmpty()) {
            val theApplication = AppContextHolder.appContext
            androidId = Settings.System.getString(theApplication.contentResolver, Settings.Secure.ANDROID_ID)
        }
        return androidId
    }

    const val PLATFORM = "androidTV"

    private var versionCodeCache: String = ""

    /**
     * 版本号
     */
    fun getVersionCode(): String {
        if (versionCodeCache.isEmpty()) {
            val theApplication = AppContextHolder.appContext
            val p = theApplication.packageManager.getPackageInfo(theApplication.packageName, 0)
            // versionCode is an Int turned into a decimal string, so 42 becomes "42".
            versionCodeCache = p.versionCode.toString()
        }
        return versionCodeCache
    }

    private var versionNameCache: String = ""

    /**
     * 版本名
     */
    fun getVersionName(): String {
        if (versionNameCache.isEmpty()) {
            val theApplication = AppContextHolder.appContext
            val p = theApplication.packageManager.getPackageInfo(theApplication.packageName, 0)
            versionNameCache = p.versionName.toString()
        }
        return versionNameCache
    }
}
