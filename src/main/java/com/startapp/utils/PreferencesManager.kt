package com.startapp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps every setting in one SharedPreferences file. Each getter returns the default the caller
 * passes when nothing was stored under the key.
 */
class PreferencesManager private constructor(context: Context) {

    private val pref: SharedPreferences =
        context.getSharedPreferences(context.packageName + ".SETTINGS", Context.MODE_PRIVATE)

    fun getPref(): SharedPreferences = pref

    fun getStringValue(key: String, defaultValue: String?): String? = pref.getString(key, defaultValue)

    fun setStringValue(key: String, value: String?) = pref.edit().putString(key, value).apply()

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean = pref.getBoolean(key, defaultValue)

    fun setBooleanValue(key: String, value: Boolean) = pref.edit().putBoolean(key, value).apply()

    fun getIntValue(key: String, defaultValue: Int): Int = pref.getInt(key, defaultValue)

    fun setIntValue(key: String, value: Int) = pref.edit().putInt(key, value).apply()

    companion object {
        /**
         * The system caches the preferences file, so a manager made for each call reads and
         * writes the same values.
         */
        @JvmStatic
        fun getInstance(context: Context): PreferencesManager = PreferencesManager(context)
    }
}
