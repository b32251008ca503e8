/*
 * Produces random six-character strings from 62 letters and digits, the same format that
 * AppPrefs.PREFIX_PATTERN accepts.
 */
package com.daltador.runtime

import kotlin.random.Random

object DirectoryPrefixGenerator {
    private const val prefixLength = 6
    private const val alphabet: String =
        "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "0123456789"

    fun generate(): String =
        buildString(prefixLength) {
            repeat(prefixLength) {
                // nextInt(62) returns 0 to 61, so every index is within alphabet.
                val characterIndex = Random.nextInt(alphabet.length)
                append(alphabet[characterIndex])
            }
        }
}
