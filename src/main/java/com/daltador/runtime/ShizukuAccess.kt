package com.daltador.runtime

import android.content.pm.PackageManager
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import moe.shizuku.server.IShizukuService
import rikka.shizuku.Shizuku

/**
 * Runs scripts in a Shizuku process when root is not available. The server's uid is probed once
 * and kept until a forced refresh: uid 0 is a root shell, any other uid (2000) an adb shell.
 */
object ShizukuAccess {
    @Volatile
    private var shellUid: Int? = null

    fun isBinderReady(): Boolean = runCatching { Shizuku.pingBinder() }.getOrDefault(false)

    fun hasPermission(): Boolean = isBinderReady() &&
        runCatching { Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED }.getOrDefault(false)

    fun canUseShell(): Boolean = hasPermission()

    @Synchronized
    fun refreshShellProbe(force: Boolean = false) {
        if (force || shellUid == null) {
            shellUid = runCatching { Shizuku.getUid() }.getOrNull()
        }
    }

    fun isRootShell(): Boolean = shellUid == 0

    fun runScript(script: String): CommandResult {
        return try {
            val process = IShizukuService.Stub.asInterface(Shizuku.getBinder())
                .newProcess(arrayOf("sh"), null, null)
            ParcelFileDescriptor.AutoCloseOutputStream(process.outputStream).bufferedWriter().use { writer ->
                // Standard error joins the output, as RootAccess does with redirectErrorStream.
                writer.appendLine("exec 2>&1")
                writer.appendLine(script)
                writer.appendLine("exit")
            }
            val output = ByteArrayOutputStream()
            ParcelFileDescriptor.AutoCloseInputStream(process.inputStream).use { it.copyTo(output) }
            val exitCode = process.waitFor()
            CommandResult(exitCode == 0, exitCode, output.toString())
        } catch (t: Throwable) {
            CommandResult(false, -1, t.message ?: t::class.java.simpleName)
        }
    }
}
