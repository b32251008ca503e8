/*
 * Parses, checks and rewrites an INI config with ini4j, treating cert and ssl-web-credential in
 * the DEFAULT section as auth settings kept apart from the editable text. Each entry point loads
 * text into a fresh Ini with strict operator and no escaping, and writes it back through store,
 * which emits "[name]" headers and key=value lines, puts DEFAULT auth keys last and trims the
 * result. The editor is shown toEditorContent, where those auth keys are stripped.
 * mergeEditorPreservingAuthKeys folds edits back into the original while keeping its stored auth
 * values, and applyAuthSettings sets or clears them.
 */
package com.daltador.runtime

import android.content.Context
import com.daltador.R
import java.io.StringReader
import org.ini4j.Ini
import org.ini4j.InvalidFileFormatException
import org.ini4j.Profile

object ServiceIniDocument {
    const val SECTION_DEFAULT = "DEFAULT"
    const val KEY_PORT = "port"
    const val KEY_CERT = "cert"
    const val KEY_SSL_WEB_CREDENTIAL = "ssl-web-credential"
    const val AUTH_PASSWORD_MIN_LENGTH = 5
    const val AUTH_PASSWORD_MAX_LENGTH = 32

    private val defaultAuthKeys = setOf(KEY_CERT, KEY_SSL_WEB_CREDENTIAL)

    /**
     * Matches only inside DEFAULT, so a cert key in any other section is merged like ordinary
     * data.
     */
    private fun isAuthKey(sectionName: String, key: String): Boolean =
        sectionName == SECTION_DEFAULT && (key == KEY_CERT || key == KEY_SSL_WEB_CREDENTIAL)

    fun isValidAuthPassword(password: String): Boolean {
        // Both bounds are inclusive: 5 and 32 characters pass, 4 and 33 fail.
        return password.length in AUTH_PASSWORD_MIN_LENGTH..AUTH_PASSWORD_MAX_LENGTH
    }

    fun validate(context: Context, raw: String): ValidationResult {
        if (raw.isBlank()) {
            return ValidationResult(false, context.getString(R.string.ini_empty))
        }
        return try {
            val document = load(raw)
            val default = document.get(SECTION_DEFAULT) ?: return ValidationResult(
                false,
                context.getString(R.string.ini_missing_default_section)
            )
            // A port key with a blank value fails the same way as a missing one.
            if (!default.containsKey(KEY_PORT) || default[KEY_PORT].isNullOrBlank()) {
                ValidationResult(false, context.getString(R.string.ini_missing_port))
            } else {
                ValidationResult(true, context.getString(R.string.ini_valid))
            }
        } catch (_: InvalidFileFormatException) {
            ValidationResult(false, context.getString(R.string.ini_invalid_format))
        } catch (_: Exception) {
            ValidationResult(false, context.getString(R.string.ini_invalid_format))
        }
    }

    fun readAuthSettings(raw: String): IniAuthSettings {
        return try {
            val document = load(raw)
            // A missing section, a missing key or a whitespace-only value all give disabled auth
            // with an empty password.
            val password = document.get(SECTION_DEFAULT)
                ?.get(KEY_SSL_WEB_CREDENTIAL)
                ?.trim()
                .orEmpty()
            IniAuthSettings(password.isNotEmpty(), password)
        } catch (_: Exception) {
            IniAuthSettings(false, "")
        }
    }

    /** True when any section other than [SECTION_DEFAULT] carries a [KEY_CERT] entry. */
    fun requiresForcedAccessAuthentication(raw: String): Boolean {
        return try {
            val document = load(raw)
            // Matches the KDoc: cert inside DEFAULT itself does not count here.
            document.keys.any { sectionName ->
                sectionName != SECTION_DEFAULT && document[sectionName]?.containsKey(KEY_CERT) == true
            }
        } catch (_: Exception) {
            false
        }
    }

    /** Rewrites INI in the editor's formatting, with the DEFAULT auth keys removed. */
    fun toEditorContent(raw: String): String {
        // Parse errors are not caught here, so they propagate to previewEditorContent,
        // hasEditorChanges and mergeEditorPreservingAuthKeys.
        val document = load(raw)
        stripDefaultAuthKeys(document)
        return store(document)
    }

    fun previewEditorContent(
        raw: String,
        authEnabled: Boolean,
        password: String,
        clientPemBase64: String,
    ): String {
        val base = toEditorContent(raw)
        if (!authEnabled) {
            return base
        }
        // Auth keys from the raw text are already stripped, so only the given password, trimmed,
        // and PEM value appear in the preview.
        return applyAuthSettings(base, true, password, clientPemBase64)
    }

    /**
     * @param rawEditor INI text from the editor.
     * @param originalRaw original INI text.
     */
    fun hasEditorChanges(originalRaw: String, rawEditor: String): Boolean {
        val diskContent = toEditorContent(originalRaw)
        val editorContent = toEditorContent(rawEditor)
        // Both sides go through the same normalization, so a difference only in DEFAULT auth keys
        // or surrounding whitespace counts as no change.
        return diskContent.trim() != editorContent.trim()
    }

    /**
     * Merges [rawEditor] into [originalRaw] without dropping DEFAULT auth keys when the editor text omitted them.
     */
    fun mergeEditorPreservingAuthKeys(rawEditor: String, originalRaw: String): String {
        if (!hasEditorChanges(originalRaw, rawEditor)) {
            // Unchanged text returns the original verbatim, with its own formatting and auth
            // values.
            return originalRaw
        }
        val original = load(originalRaw)
        // Normalizing the editor text strips any DEFAULT auth keys typed into it.
        val editor = load(toEditorContent(rawEditor))
        // Sections present only in the original are kept. Example: original [a] x=1 y=2 with
        // editor [a] x=3 gives [a] x=3.
        for (sectionName in editor.keys) {
            val editorSection = editor[sectionName] ?: continue
            val target = original[sectionName] ?: original.add(sectionName)
            // Copied so keys can be removed while iterating. DEFAULT auth keys survive even when the
            // editor dropped them.
            for (key in target.keys.toList()) {
                if (!isAuthKey(sectionName, key) && !editorSection.containsKey(key)) {
                    target.remove(key)
                }
            }
            for (key in editorSection.keys) {
                // DEFAULT auth values from the editor never overwrite the stored ones.
                if (isAuthKey(sectionName, key)) {
                    continue
                }
                // A key with no value is written as an empty string.
                target[key] = editorSection[key].orEmpty()
            }
        }
        return store(original)
    }

    /**
     * Rewrites the DEFAULT section with [KEY_CERT] and [KEY_SSL_WEB_CREDENTIAL] when [enabled];
     * when [enabled] is false, these auth keys are removed.
     */
    fun applyAuthSettings(
        raw: String,
        enabled: Boolean,
        password: String,
        clientPemBase64: String,
    ): String {
        val document = load(raw)
        val authEntries = if (enabled) {
            listOf(
                KEY_CERT to clientPemBase64,
                KEY_SSL_WEB_CREDENTIAL to password.trim(),
            )
        } else {
            emptyList()
        }
        rewriteDefaultSection(document, authEntries)
        return store(document)
    }

    private fun stripDefaultAuthKeys(document: Ini) {
        val default = document[SECTION_DEFAULT] ?: return
        for (key in defaultAuthKeys) {
            default.remove(key)
        }
    }

    private fun rewriteDefaultSection(document: Ini, authEntries: List<Pair<String, String>>) {
        // DEFAULT is created when absent, so enabling auth on text without it adds the section.
        val default = document[SECTION_DEFAULT] ?: document.add(SECTION_DEFAULT)
        val others = linkedMapOf<String, String>()
        for (key in default.keys) {
            if (key !in defaultAuthKeys) {
                others[key] = default[key].orEmpty()
            }
        }
        // Auth keys are removed first and added again only from authEntries, so an empty list
        // leaves DEFAULT without them.
        for (key in defaultAuthKeys) {
            default.remove(key)
        }
        for ((key, value) in others) {
            default[key] = value
        }
        for ((key, value) in authEntries) {
            default[key] = value
        }
    }

    private fun store(document: Ini): String {
        return buildString {
            var firstSection = true
            for (sectionName in document.keys) {
                // Sections are separated by a blank line.
                if (!firstSection) {
                    append('\n')
                }
                firstSection = false
                append('[').append(sectionName).append("]\n")
                val section = document[sectionName] ?: continue
                for (key in orderedSectionKeys(sectionName, section)) {
                    val value = section[key].orEmpty()
                    append(key).append('=').append(value).append('\n')
                }
            }
        }.trim()
    }

    private fun orderedSectionKeys(sectionName: String, section: Profile.Section): List<String> {
        val insertionOrder = section.keys.toList()
        if (sectionName != SECTION_DEFAULT) {
            return insertionOrder
        }
        // Fixed order: cert, then ssl-web-credential, after all other keys. Example: DEFAULT with
        // cert then port is written as port, cert.
        val auth = listOf(KEY_CERT, KEY_SSL_WEB_CREDENTIAL).filter { section.containsKey(it) }
        val others = insertionOrder.filter { it !in defaultAuthKeys }
        return others + auth
    }

    private fun newIni(): Ini = Ini().apply {
        config.isStrictOperator = true
        // Values are read and written without escape processing, so backslashes stay literal.
        config.isEscape = false
    }

    private fun load(raw: String): Ini = newIni().apply {
        // Input is trimmed before parsing.
        load(StringReader(raw.trim()))
    }
}
