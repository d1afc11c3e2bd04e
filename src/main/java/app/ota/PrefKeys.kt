/*
 * Holds the preference key used by ForceUpdatePrefs.
 */
@file:JvmName("PrefKeys")

package app.ota

/**
 * Declared as a val rather than const, so Java reads it through PrefKeys.getForceUpdateKey().
 */
val forceUpdateKey: String = "zhifei_need_force_update"
