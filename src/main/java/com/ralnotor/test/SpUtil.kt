/*
 * Wraps one private SharedPreferences file for simple key-value storage. init must be given a
 * Context before any getter or setter runs, because the lateinit field stays unset until then.
 */
package com.ralnotor.test

import android.content.Context
import android.content.SharedPreferences

object SpUtil {
    private const val SP_NAME = "MyAppSP"
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as 0 here and as an empty string in getString. Writes use apply, so they
     * are saved asynchronously.
     */
    fun getInt(key: String): Int = sp.getInt(key, 0)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getString(key: String): String {
        return sp.getString(key, "") ?: ""
    }

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }
    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return sp.getBoolean(key, default)
    }

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    const val KEY_COUNT = "key_count"

}
