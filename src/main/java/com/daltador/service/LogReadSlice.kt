/*
 * Holds a piece of log text with its byte range and the file's size.
 */
package com.daltador.service

internal data class LogReadSlice(
    val text: String,
    val startOffset: Long,
    val endOffset: Long,
    val fileSize: Long
)
