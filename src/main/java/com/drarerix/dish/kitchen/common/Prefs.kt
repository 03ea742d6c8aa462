/*
 * Wraps one private SharedPreferences file, named after the package, with typed get and set pairs
 * keyed by the constants below. Writes use apply(), so later reads in the same process see the new
 * value at once while it reaches disk in the background.
 */
package com.drarerix.dish.kitchen.common

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings, in one SharedPreferences file. Unset values read as null, 0 and 0L.
 */
object Prefs {
    /**
     * Holds the server base address that requests use; StartApp stores it here before the first
     * request.
     */
    const val PREF_ABI_NGUON = "PREF_ABI_NGUON"
    const val PREF_COUNT_CLICK = "PREF_COUNT_CLICK"
    const val PREF_TIME_ClICK = "PREF_TIME_ClICK"
    const val PREF_SAVE_TIME_SHOW_FULL = "PREF_SAVE_TIME_SHOW_FULL"
    const val PREF_ADS_COUNT_TAG = "PREF_ADS_COUNT_TAG"
    const val PREF_SAVE_ADS = "PREF_SAVE_ADS"
    const val PREF_COUNT_CHECK_RATE = "PREF_COUNT_CHECK_RATE"

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun getValue(context: Context, key: String): String? {
        // A value stored under this key with another type makes SharedPreferences throw
        // ClassCastException.
        return prefs(context).getString(key, null)
    }

    fun setValue(context: Context, key: String, value: String?) {
        // A null value removes the key, so it reads as null again afterwards.
        prefs(context).edit().putString(key, value).apply()
    }

    fun getValueInt(context: Context, key: String): Int {
        return prefs(context).getInt(key, 0)
    }

    fun setValueInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun getValueLong(context: Context, key: String): Long {
        return prefs(context).getLong(key, 0L)
    }

    fun setValueLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }
}
