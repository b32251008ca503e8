/*
 * Reads and exports a service log through shell scripts run as root or through Shizuku, depending
 * on the identity the supplied lambda returns. Every read resolves the path and identity, measures
 * the file size with a script, and then runs head and tail to fetch a byte window. Each window
 * comes back as a LogReadSlice whose offsets let callers page forward with readFromOffset or
 * backward with readBefore. Offsets are derived from the UTF-8 byte length of the returned text.
 * Export copies the log into Downloads under a timestamped name and detects failure by marker
 * lines in the output.
 */
package com.daltador.service

import android.content.Context
import com.daltador.runtime.CommandResult
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ShizukuAccess
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ServiceLogReader(
    private val appContext: Context,
    private val directoryPrefix: () -> String,
    private val resolveIdentity: () -> ExecutionIdentity
) {
    fun logPath(): String? {
        // There is no path when the identity is NONE; otherwise the path depends on both the
        // identity and the current directory prefix.
        return NativeServicePaths.logPath(resolveIdentity().takeIf { it != ExecutionIdentity.NONE } ?: return null, directoryPrefix())
    }

    /**
     * Returns -1 when there is no path or identity, when the file is absent, or when the output is
     * not a number; the tr step strips the padding some wc builds print.
     */
    fun queryFileSize(): Long {
        val path = logPath() ?: return -1L
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return -1L
        val script = buildString {
            appendLine("if [ -f '${path}' ]; then")
            appendLine("  wc -c < '${path}' | tr -d '[:space:]'")
            appendLine("else")
            appendLine("  echo -1")
            appendLine("fi")
        }
        return execute(identity, script).output.trim().toLongOrNull() ?: -1L
    }

    /**
     * Piping through head -c fileSize limits the read to the size just measured, so bytes appended
     * in the meantime are left out.
     */
    fun readTail(maxBytes: Int): LogReadSlice? {
        val path = logPath() ?: return null
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return null
        val fileSize = queryFileSize()
        // A missing file (-1) or an empty file gives an empty slice, with the size clamped to 0.
        if (fileSize <= 0L) {
            return LogReadSlice("", 0L, 0L, fileSize.coerceAtLeast(0L))
        }
        val slice = execute(
            identity,
            "head -c $fileSize '${path}' | tail -c ${minOf(fileSize, maxBytes.toLong()).toInt()}"
        )
        val bytes = slice.output.toByteArray(Charsets.UTF_8)
        // Example: fileSize 5000 and maxBytes 1000 yield 1000 bytes, so start is 4000 and end is
        // 5000.
        val startOffset = (fileSize - bytes.size.toLong()).coerceAtLeast(0L)
        return LogReadSlice(slice.output, startOffset, startOffset + bytes.size.toLong(), fileSize)
    }

    /**
     * Example: fromOffset 4000, maxBytes 1000 and fileSize 4500 read min(1000, 500) = 500 bytes,
     * giving the slice 4000..4500.
     */
    fun readFromOffset(fromOffset: Long, maxBytes: Int): LogReadSlice? {
        val path = logPath() ?: return null
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return null
        val fileSize = queryFileSize()
        // When nothing new has been written, or the size is -1, this returns an empty slice at
        // fromOffset, so a poller can retry with the same offset.
        if (fileSize <= fromOffset) {
            return LogReadSlice("", fromOffset, fromOffset, fileSize)
        }
        val slice = execute(
            identity,
            "tail -c +${fromOffset.coerceAtLeast(0L) + 1L} '${path}' | head -c ${minOf(maxBytes.toLong(), fileSize - fromOffset)}"
        )
        val bytes = slice.output.toByteArray(Charsets.UTF_8)
        val endOffset = (fromOffset + bytes.size.toLong()).coerceAtMost(fileSize)
        return LogReadSlice(slice.output, fromOffset, endOffset, fileSize)
    }

    /**
     * Example: beforeOffset 3000 and maxBytes 1000 read the slice 2000..3000. At offset 0 or below
     * it returns an empty slice before checking access.
     */
    fun readBefore(beforeOffset: Long, maxBytes: Int): LogReadSlice? {
        if (beforeOffset <= 0L) return LogReadSlice("", 0L, 0L, queryFileSize())
        val path = logPath() ?: return null
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return null
        val fileSize = queryFileSize()
        val slice = execute(
            identity,
            "head -c $beforeOffset '${path}' | tail -c ${minOf(beforeOffset, maxBytes.toLong()).toInt()}"
        )
        val bytes = slice.output.toByteArray(Charsets.UTF_8)
        val startOffset = (beforeOffset - bytes.size.toLong()).coerceAtLeast(0L)
        return LogReadSlice(slice.output, startOffset, beforeOffset, fileSize)
    }

    /**
     * Fails with NO_ACCESS when the path or identity is missing and with EMPTY when the size is 0
     * or -1. The script falls back from cp to a cat redirect.
     */
    fun exportLog(): LogExportResult {
        val path = logPath() ?: return LogExportResult(false, reason = LogExportFailure.NO_ACCESS)
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return LogExportResult(false, reason = LogExportFailure.NO_ACCESS)
        if (queryFileSize() <= 0L) return LogExportResult(false, reason = LogExportFailure.EMPTY)
        val destination = buildExportPath()
        val script = buildString {
            appendLine("src='${path}'")
            appendLine("dest='${destination}'")
            appendLine("if [ ! -f \"\$src\" ]; then")
            appendLine("  echo __ERR__:source_missing")
            appendLine("  exit 1")
            appendLine("fi")
            appendLine("mkdir -p \"\$(dirname \"\$dest\")\"")
            appendLine("if cp \"\$src\" \"\$dest\" 2>/dev/null; then")
            appendLine("  echo \"\$dest\"")
            appendLine("elif cat \"\$src\" > \"\$dest\" 2>/dev/null; then")
            appendLine("  echo \"\$dest\"")
            appendLine("else")
            appendLine("  echo __ERR__:export_failed")
            appendLine("  exit 1")
            appendLine("fi")
        }
        val result = execute(identity, script)
        val output = result.output.trim()
        // A failed run and an __ERR__ marker both count as failure; on success the last output
        // line is taken as the destination.
        return if (!result.success || output.startsWith("__ERR__:")) {
            LogExportResult(false, reason = LogExportFailure.EXPORT_FAILED)
        } else {
            LogExportResult(true, destinationPath = output.lines().lastOrNull()?.trim().orEmpty())
        }
    }

    /**
     * The stamp has one-second resolution, so two exports in the same second share a name.
     */
    private fun buildExportPath(): String {
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return "/sdcard/Download/daltador-server-$stamp.log"
    }

    private fun execute(identity: ExecutionIdentity, script: String): CommandResult {
        return when (identity) {
            ExecutionIdentity.ROOT -> RootAccess.runScript(script)
            ExecutionIdentity.SHIZUKU_ROOT,
            ExecutionIdentity.SHIZUKU_SHELL -> ShizukuAccess.runScript(script)
            // NONE yields a failed result with empty output, which parses to size -1.
            ExecutionIdentity.NONE -> CommandResult(false, -1, "")
        }
    }
}
