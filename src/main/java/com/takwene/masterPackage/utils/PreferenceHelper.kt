/*
 * String get and set helpers.
 */
package com.takwene.masterPackage.utils

import androidx.preference.PreferenceManager
import com.takwene.masterPackage.application.MyApplication

/** The app's settings, kept in its default SharedPreferences. */
object PreferenceHelper {
    /**
     * Resolved on each use, so it only needs MyApplication.app to be set.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(MyApplication.app)

    /**
     * A null value removes the key; apply writes it in the background.
     */
    fun setString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)
}
