/*
 * Wraps one SharedPreferences file with static typed getters and setters. The file and a single
 * editor are created when the object is first touched. Writes stage the value on that shared
 * editor and commit synchronously, returning the commit result. If no context is available, the
 * file is never opened: reads fall back to defaults and writes return false.
 */
package com.prirator.frame.common.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.prirator.frame.common.FMFCommonConfigHelper

object FMFSharedPreferenceManager {
    /**
     * Read once at object initialization. An empty or null configured name falls back to
     * "FMFSmallDatabase".
     */
    private val dbName = if (TextUtils.isEmpty(FMFCommonConfigHelper.getSharedPreferenceDBName()))
        "FMFSmallDatabase"
    else
        FMFCommonConfigHelper.getSharedPreferenceDBName()

    /**
     * Kotlin objects initialize on first access, so FMFCommonConfigHelper must already hold a
     * context by then. Otherwise sp stays null for the life of the process.
     */
    private val sp = FMFCommonConfigHelper.getContext()?.getSharedPreferences(dbName, Context.MODE_PRIVATE)

    /**
     * A single editor shared by every put and remove. Each commit writes all changes staged on it
     * so far, not just the one from the current call.
     */
    private val spEdit = sp?.edit()

    //putInt
    @JvmStatic
    fun putInt(key: String, value: Int): Boolean {
        spEdit?.putInt(key, value)
        // commit() blocks until the write finishes and returns whether it succeeded. A null editor
        // yields false.
        return spEdit?.commit() ?: false
    }

    //putString
    @JvmStatic
    fun putString(key: String, value: String?): Boolean {
        spEdit?.putString(key, value)
        return spEdit?.commit() ?: false
    }

    //putFloat
    @JvmStatic
    fun putFloat(key: String, value: Float): Boolean {
        spEdit?.putFloat(key, value)
        return spEdit?.commit() ?: false
    }

    //putBoolean
    @JvmStatic
    fun putBoolean(key: String, value: Boolean): Boolean {
        spEdit?.putBoolean(key, value)
        return spEdit?.commit() ?: false
    }

    //putLong
    @JvmStatic
    fun putLong(key: String, value: Long): Boolean {
        spEdit?.putLong(key, value)
        return spEdit?.commit() ?: false
    }

    //putStringSet
    @JvmStatic
    fun putStringSet(key: String, value: MutableSet<String>?): Boolean {
        spEdit?.putStringSet(key, value)
        return spEdit?.commit() ?: false
    }

    //getInt
    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        return sp?.getInt(key, defaultValue) ?: defaultValue
    }

    //getString
    @JvmStatic
    fun getString(key: String, defaultValue: String?): String {
        // Returns an empty string, not defaultValue, when sp is null. It also returns an empty
        // string when the key is missing and defaultValue is null, so the result is never null.
        return sp?.getString(key, defaultValue) ?: ""
    }

    //getFloat
    @JvmStatic
    fun getFloat(key: String, defaultValue: Float): Float {
        return sp?.getFloat(key, defaultValue) ?: defaultValue
    }

    //getBoolean
    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sp?.getBoolean(key, defaultValue) ?: defaultValue
    }

    //getLong
    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        return sp?.getLong(key, defaultValue) ?: defaultValue
    }

    //getStringSet
    @JvmStatic
    fun getStringSet(key: String, defaultValue: MutableSet<String>?): MutableSet<String>? {
        // Unlike the other getters, this can return null: when sp is null, or when the key is
        // missing and defaultValue is null.
        return sp?.getStringSet(key, defaultValue)
    }

    /**
     * key是否存在
     */
    @JvmStatic
    fun isKeyExist(key: String): Boolean {
        return sp?.contains(key) ?: false
    }

    /**
     * remove
     */
    @JvmStatic
    fun remove(key: String) = spEdit?.remove(key)?.commit() ?: false

    /**
     * getAll
     */
    @JvmStatic
    fun getAll(): MutableMap<String, *>? = sp?.all

    @JvmStatic
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // With no preferences file, registration is skipped and the listener is never called.
        sp?.registerOnSharedPreferenceChangeListener(listener)
    }

    @JvmStatic
    fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sp?.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
