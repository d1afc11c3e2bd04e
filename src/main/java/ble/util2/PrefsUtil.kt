package ble.util2

import android.content.Context
import android.content.SharedPreferences

/**
 * Small typed reads and writes on the BLE settings file. A null context (no provider set yet)
 * reads the default and drops the write.
 */
object PrefsUtil {

    private const val PREFS_NAME = "ble_prefs"

    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(context: Context?, key: String, defaultValue: Boolean): Boolean =
        prefs(context)?.getBoolean(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun getInt(context: Context?, key: String, defaultValue: Int): Int =
        prefs(context)?.getInt(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putInt(context: Context?, key: String, value: Int) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getString(context: Context?, key: String, defaultValue: String): String =
        prefs(context)?.getString(key, defaultValue) ?: defaultValue

    @JvmStatic
    fun putString(context: Context?, key: String, value: String) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }
}
