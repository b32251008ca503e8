/*
 * Detects a working su binary and runs shell scripts through it. Probing tries each candidate in
 * order, starting it, writing "id -u" and "exit" to its stdin, and accepting the first one that
 * exits with code 0 and prints "0" as its first non-blank line. The chosen path is cached in a
 * volatile field. runScript only reads that cache, so probeOnce or refreshProbe must run first or
 * it returns a failed CommandResult. Scripts are written to stdin followed by "exit", and the
 * merged stdout and stderr come back with the exit code.
 */
package com.daltador.runtime

import java.io.ByteArrayOutputStream

object RootAccess {
    private val candidates = listOf(
        "su",
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su"
    )

    @Volatile
    private var cachedSuBinary: String? = null

    private const val probeTimeoutMillis = 60_000L
    private const val pollIntervalMillis = 50L

    fun probeOnce() {
        refreshProbe()
    }

    @Synchronized
    fun refreshProbe(force: Boolean = false) {
        // Without force, a cached path is kept and no process starts; with force, the cache can
        // drop back to null when no candidate passes.
        if (force || cachedSuBinary == null) {
            cachedSuBinary = probeSuBinary()
        }
    }

    fun isAvailable(): Boolean = cachedSuBinary != null

    fun runScript(script: String): CommandResult {
        val suBinary = cachedSuBinary
            ?: return CommandResult(false, -1, "su binary not found")
        return runShellScript(suBinary, script)
    }

    private fun probeSuBinary(): String? {
        for (candidate in candidates) {
            // Any exception while starting or talking to a candidate, such as a missing binary,
            // counts as unavailable and the loop moves on.
            val available = runCatching { probeCandidate(candidate) }.getOrDefault(false)
            if (available) {
                return candidate
            }
        }
        return null
    }

    private fun probeCandidate(candidate: String): Boolean {
        val process = ProcessBuilder(candidate)
            .redirectErrorStream(true)
            .start()
        val output = ByteArrayOutputStream()
        // Output is drained on its own thread so the child cannot stall on a full pipe while this
        // thread writes stdin and polls for exit.
        val reader = Thread {
            runCatching { process.inputStream.copyTo(output) }
        }
        reader.start()
        runCatching {
            process.outputStream.bufferedWriter().use { stdin ->
                stdin.appendLine("id -u")
                stdin.appendLine("exit")
                stdin.flush()
            }
        }
        val finished = waitForExit(process, probeTimeoutMillis)
        // The join waits at most 250 ms, so captured output can be incomplete if the reader is
        // still copying.
        reader.join(250)
        if (!finished || process.exitValue() != 0) {
            return false
        }
        return output.toString().lineSequence()
            .map(String::trim)
            .firstOrNull(String::isNotEmpty) == "0"
    }

    internal fun runShellScript(binary: String, script: String): CommandResult {
        return try {
            val process = ProcessBuilder(binary)
                .redirectErrorStream(true)
                .start()

            process.outputStream.bufferedWriter().use { writer ->
                writer.appendLine(script)
                writer.appendLine("exit")
                writer.flush()
            }

            val output = ByteArrayOutputStream()
            // copyTo reads until the child closes its output, so this call has no timeout, unlike
            // the probe.
            process.inputStream.copyTo(output)
            val exitCode = process.waitFor()

            CommandResult(
                exitCode == 0,
                exitCode,
                output.toString()
            )
        } catch (t: Throwable) {
            CommandResult(false, -1, t.message ?: t::class.java.simpleName)
        }
    }

    /**
     * Polls exitValue every 50 ms until the deadline, then destroys the process and reports
     * whether it has exited by then.
     */
    private fun waitForExit(process: Process, timeoutMillis: Long): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            if (process.hasExited()) {
                return true
            }
            Thread.sleep(pollIntervalMillis)
        }
        if (!process.hasExited()) {
            process.destroy()
        }
        return process.hasExited()
    }

    private fun Process.hasExited(): Boolean {
        return try {
            exitValue()
            true
        } catch (_: IllegalThreadStateException) {
            false
        }
    }
}
