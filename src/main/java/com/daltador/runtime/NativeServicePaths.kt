/*
 * Builds the absolute filesystem layout for the native service from an execution identity and a
 * six-character prefix. Every path derives from installRoot, which picks a base directory by
 * identity and appends the validated prefix. The server, usr and config paths are then layered on
 * top of it. Callers get the prefix from ensurePrefix, which persists it so paths stay the same
 * across runs.
 */
package com.daltador.runtime

import android.content.Context
import android.os.Build
import com.daltador.data.AppPrefs

object NativeServicePaths {
    const val serviceFolderName = "server"
    const val configFileName = "properties"

    private const val rootBase = "/data"
    private const val shellBase = "/data/local/tmp"

    private const val launchScriptName = "bin/launch.sh"

    /**
     * Uses the device's most preferred ABI, and falls back to arm64-v8a if the list is empty or
     * its first entry is blank.
     */
    val currentAbi: String
        get() = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()
            .ifBlank { "arm64-v8a" }

    /**
     * Example: ROOT with prefix "aB3xY9" gives /data/aB3xY9, and launchPath then gives
     * /data/aB3xY9/server/bin/launch.sh.
     */
    fun installRoot(identity: ExecutionIdentity, prefix: String): String =
        "${baseRoot(identity)}/${requireValidPrefix(prefix)}"

    fun serverRoot(identity: ExecutionIdentity, prefix: String): String =
        "${installRoot(identity, prefix)}/$serviceFolderName"

    fun launchPath(identity: ExecutionIdentity, prefix: String): String =
        "${serverRoot(identity, prefix)}/$launchScriptName"

    fun usrRoot(identity: ExecutionIdentity, prefix: String): String =
        "${installRoot(identity, prefix)}/usr"

    fun configDir(identity: ExecutionIdentity, prefix: String): String =
        "${usrRoot(identity, prefix)}/.local"

    fun configPath(identity: ExecutionIdentity, prefix: String): String =
        "${configDir(identity, prefix)}/$configFileName"

    fun environmentPath(identity: ExecutionIdentity, prefix: String): String =
        "${configDir(identity, prefix)}/run/environment"

    fun pidPath(identity: ExecutionIdentity, prefix: String): String =
        "${usrRoot(identity, prefix)}/lamda.pid"

    fun logPath(identity: ExecutionIdentity, prefix: String): String =
        "${installRoot(identity, prefix)}/server.log"

    fun ensurePrefix(context: Context): String =
        AppPrefs(context.applicationContext).ensureDirectoryPrefix()

    /**
     * Root-capable identities install under /data, while SHIZUKU_SHELL and NONE use
     * /data/local/tmp, so the same prefix gives a different tree for each group.
     */
    private fun baseRoot(identity: ExecutionIdentity): String = when (identity) {
        ExecutionIdentity.ROOT,
        ExecutionIdentity.SHIZUKU_ROOT -> rootBase
        ExecutionIdentity.SHIZUKU_SHELL,
        ExecutionIdentity.NONE -> shellBase
    }

    /**
     * Throws IllegalArgumentException for any prefix that does not match the pattern, which keeps
     * slashes and dots out of every built path.
     */
    private fun requireValidPrefix(prefix: String): String {
        require(AppPrefs.PREFIX_PATTERN.matches(prefix)) {
            "Invalid directory prefix: '$prefix'"
        }
        return prefix
    }
}
