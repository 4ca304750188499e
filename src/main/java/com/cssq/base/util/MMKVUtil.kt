/*
 * A wrapper over the SharedPreferences file "mmkv"; init must run before get, save or delete,
 * which throw otherwise.
 */
package com.cssq.base.util

import android.content.Context
import android.content.SharedPreferences

/** Key-value storage of the app, on SharedPreferences. */
object MMKVUtil {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)
    }

    /**
     * The default's runtime type picks the getter, so get("n", 0L) reads a Long; any other default
     * must be a String or null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = when (default) {
        is Boolean -> prefs.getBoolean(key, default)
        is Int -> prefs.getInt(key, default)
        is Long -> prefs.getLong(key, default)
        else -> prefs.getString(key, default as String?)
    } as T

    /**
     * Types other than Boolean, Int and Long are stored via toString(), so read them back with a
     * String default.
     */
    fun save(key: String, value: Any) {
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    fun delete(key: String) = prefs.edit().remove(key).apply()
}
