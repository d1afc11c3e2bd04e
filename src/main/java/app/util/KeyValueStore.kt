package app.util

import android.content.Context
import app.context.AppContextHolder

/**
 * The app's small key-value settings (notice flag, last login user, member record), kept in the
 * application's SharedPreferences.
 */
class KeyValueStore {
    private val preferences = AppContextHolder.appContext.getSharedPreferences("elmetra_tv", Context.MODE_PRIVATE)

    fun get(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
