package com.daltador.runtime

/**
 * Reads the service's environment file: KEY=VALUE lines. Blank lines, comments and lines without
 * '=' are skipped; a later key replaces an earlier one.
 */
object EnvironmentFileParser {
    fun parse(text: String): Map<String, String> {
        val values = linkedMapOf<String, String>()
        for (line in text.lineSequence().map(String::trim)) {
            if (line.isEmpty() || line.startsWith("#") || '=' !in line) continue
            val key = line.substringBefore('=').trim()
            if (key.isNotEmpty()) {
                values[key] = line.substringAfter('=').trim()
            }
        }
        return values
    }
}
