/*
 * Wraps one private SharedPreferences file as typed properties for app settings and a persistent
 * directory prefix. Setters write through apply(), so a read right after a write sees the new
 * value in memory while the disk write happens in the background; the prefix path uses commit()
 * instead, which writes synchronously. NativeServicePaths reaches ensureDirectoryPrefix through
 * its ensurePrefix, and every path builder there rejects a prefix that does not match
 * PREFIX_PATTERN.
 */
package com.daltador.data

import android.content.Context
import com.daltador.runtime.DirectoryPrefixGenerator

class AppPrefs(context: Context) {
    private val prefs =
        context.getSharedPreferences(
            "com.daltador.prefs",
            Context.MODE_PRIVATE
        )

    /**
     * Defaults to true when never set, so auto start is on until it is explicitly turned off.
     */
    var autoStartEnabled: Boolean
        get() = prefs.getBoolean("auto_start_enabled", true)
        set(value) =
            prefs.edit()
                .putBoolean("auto_start_enabled", value)
                .apply()

    var installedVersion: String?
        get() = prefs.getString("installed_version", null)
        set(value) =
            prefs.edit()
                .putString("installed_version", value)
                .apply()

    var skippedVersion: String?
        get() = prefs.getString("skipped_version", null)
        set(value) =
            prefs.edit()
                .putString("skipped_version", value)
                .apply()

    var skippedAppVersion: String?
        get() = prefs.getString("skipped_app_version", null)
        set(value) =
            prefs.edit()
                .putString("skipped_app_version", value)
                .apply()

    /**
     * Returns the built-in template until one is saved; getString is nullable in its signature, so
     * the ?: "" fallback only supplies a non-null String type.
     */
    var iniTemplate: String
        get() = prefs.getString("ini_template", defaultIniTemplate) ?: ""
        set(value) =
            prefs.edit()
                .putString("ini_template", value)
                .apply()

    var languageTag: String
        get() = prefs.getString("language_tag", defaultLanguageTag) ?: ""
        set(value) =
            prefs.edit()
                .putString("language_tag", value)
                .apply()

    fun ensureDirectoryPrefix(): String {
        val existing = prefs.getString(KEY_DIRECTORY_PREFIX, null)
        // A stored value is reused only if it is non-blank and exactly six letters or digits; for
        // example "ab12" fails the pattern and is replaced with a new prefix.
        if (!existing.isNullOrBlank() && PREFIX_PATTERN.matches(existing)) {
            return existing
        }

        // Generate a new prefix; on an invalid result, clear the stored value and retry once.
        var generated = DirectoryPrefixGenerator.generate()
        if (!PREFIX_PATTERN.matches(generated)) {
            prefs.edit().remove(KEY_DIRECTORY_PREFIX).commit()
            generated = DirectoryPrefixGenerator.generate()
            // If the second attempt also fails, check throws IllegalStateException, so callers
            // never receive a prefix that does not match the pattern.
            check(PREFIX_PATTERN.matches(generated)) {
                "Failed to generate directory prefix"
            }
            prefs.edit()
                .putString(KEY_DIRECTORY_PREFIX, generated)
                .commit()
            return generated
        }

        // commit() writes synchronously, so the prefix is on disk before any path is built from
        // it.
        prefs.edit()
            .putString(KEY_DIRECTORY_PREFIX, generated)
            .commit()
        return generated
    }

    companion object {
        const val KEY_DIRECTORY_PREFIX = "directory_prefix"
        val PREFIX_PATTERN = Regex("^[a-zA-Z0-9]{6}$")
        private const val defaultIniTemplate = "[DEFAULT]\nport=65000"
        const val defaultLanguageTag = "en"
    }
}
