/*
 * Stores and applies the app's UI language through AppCompatDelegate per-app locales, and persists
 * the choice in AppPrefs.languageTag. applySavedLocale reapplies the saved tag. toggleLanguage
 * switches between English and Simplified Chinese and saves the result. stringForAppLocale
 * resolves a string resource in whichever per-app locale is set. The current language is taken
 * from the applied locales first, then from the saved preference, then from the system locale.
 */
package com.daltador.i18n

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.daltador.data.AppPrefs

object LocaleManager {
    const val englishTag = "en"
    const val chineseTag = "zh-CN"

    fun applySavedLocale(context: Context) {
        val preferences = AppPrefs(context)
        // A blank saved tag falls back to "en" instead of clearing the per-app locale.
        val tags =
            preferences.languageTag.ifBlank {
                englishTag
            }
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tags))
    }

    fun toggleLanguage(context: Context): String {
        val prefs = AppPrefs(context)
        // Any current tag starting with "zh", such as "zh-CN" or "zh-TW", switches to English;
        // anything else, including "en-US", switches to zh-CN.
        val nextTag =
            if (resolveCurrentLanguageTag(context).startsWith(
                    "zh",
                    ignoreCase = true
                )
            ) {
                englishTag
            } else {
                chineseTag
            }
        prefs.languageTag = nextTag
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(nextTag))
        return nextTag
    }

    fun stringForAppLocale(
        context: Context,
        resId: Int
    ): String {
        val appLocales = AppCompatDelegate.getApplicationLocales()
        // When no per-app locale is set, the context's own configuration already gives the right
        // string.
        if (appLocales.isEmpty) {
            return context.getString(resId)
        }

        // The configuration is copied so the context's resources are left unchanged, and a
        // separate context is built for this one lookup.
        val localizedConfiguration =
            Configuration(context.resources.configuration).apply {
                setLocales(LocaleList.forLanguageTags(appLocales.toLanguageTags()))
            }
        val localizedContext = context.createConfigurationContext(localizedConfiguration)
        return localizedContext.getString(resId)
    }

    private fun resolveCurrentLanguageTag(context: Context): String {
        val appLocales = AppCompatDelegate.getApplicationLocales()
        if (!appLocales.isEmpty) {
            return appLocales.toLanguageTags()
        }

        val savedTag = AppPrefs(context).languageTag
        if (savedTag.isNotBlank()) {
            return savedTag
        }

        // This is reached only when no locale is applied and the saved tag is blank; any Chinese
        // system language picks zh-CN, and everything else picks English.
        val systemLanguage =
            context.resources.configuration.locales[0].language
        return if (systemLanguage.equals("zh", ignoreCase = true)) chineseTag else englishTag
    }
}
