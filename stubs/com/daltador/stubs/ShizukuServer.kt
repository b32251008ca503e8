package com.daltador.stubs

import android.os.Bundle
import android.os.ParcelFileDescriptor
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import rikka.shizuku.Shizuku
import java.io.File
import java.nio.file.Files

/**
 * Stand-in for the Shizuku server app, not a rebuild: a local binder implementing IShizukuService
 * with what the API calls on this app's path: version, uid (2000 for an adb shell, 0 for root), the
 * app's own permission (a request is recorded; the test, playing the person at Shizuku's dialog,
 * answers it) and newProcess, which runs the command with this machine's sh and hands back its
 * output and exit code. connect() hands it to the real API as the Shizuku provider hands the real
 * binder; disconnect() stands for the server going away.
 */
class ShizukuServer(private val uid: Int = 2000, private var granted: Boolean = true) : IShizukuService.Stub() {
    private var application: IShizukuApplication? = null
    private var alive = true
    val permissionRequests = mutableListOf<Int>()

    fun connect(packageName: String) = Shizuku.onBinderReceived(this, packageName)

    fun disconnect() {
        alive = false
        Shizuku.onBinderReceived(null, null)
    }

    fun answerPermission(allowed: Boolean) {
        granted = allowed
        val reply = Bundle().apply { putBoolean("shizuku:request-permission-reply-allowed", allowed) }
        application!!.dispatchRequestPermissionResult(permissionRequests.last(), reply)
    }

    override fun pingBinder(): Boolean = alive

    override fun attachApplication(application: IShizukuApplication, args: Bundle) {
        this.application = application
        application.bindApplication(Bundle().apply {
            putInt("shizuku:attach-reply-uid", uid)
            putInt("shizuku:attach-reply-version", version)
            putBoolean("shizuku:attach-reply-permission-granted", granted)
        })
    }

    override fun getVersion(): Int = 13

    override fun getUid(): Int = uid

    override fun checkSelfPermission(): Boolean = granted

    override fun requestPermission(requestCode: Int) {
        permissionRequests += requestCode
    }

    override fun shouldShowRequestPermissionRationale(): Boolean = false

    /** The script arrives whole on standard input; the process runs once it is closed. */
    override fun newProcess(cmd: Array<String>, env: Array<String>?, dir: String?): IRemoteProcess {
        val folder = Files.createTempDirectory("shizuku-process").toFile()
        val input = File(folder, "stdin").apply { createNewFile() }
        val output = File(folder, "stdout")
        return object : IRemoteProcess.Stub() {
            private var exitCode: Int? = null

            override fun getOutputStream(): ParcelFileDescriptor =
                ParcelFileDescriptor.open(input, ParcelFileDescriptor.MODE_WRITE_ONLY or ParcelFileDescriptor.MODE_TRUNCATE)

            override fun getInputStream(): ParcelFileDescriptor {
                waitFor()
                return ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_ONLY)
            }

            override fun waitFor(): Int = exitCode ?: ProcessBuilder(*cmd)
                .directory(dir?.let(::File))
                .redirectInput(input)
                .redirectOutput(output)
                .redirectError(File(folder, "stderr"))
                .start()
                .waitFor()
                .also { exitCode = it }

            override fun getErrorStream(): ParcelFileDescriptor =
                ParcelFileDescriptor.open(File(folder, "stderr"), ParcelFileDescriptor.MODE_READ_ONLY)

            override fun exitValue(): Int = exitCode ?: throw IllegalThreadStateException()
            override fun destroy() = Unit
            override fun alive(): Boolean = exitCode == null
            override fun waitForTimeout(timeout: Long, unit: String): Boolean = waitFor() >= 0
        }
    }

    override fun checkPermission(permission: String): Int = throw UnsupportedOperationException()
    override fun getSELinuxContext(): String = throw UnsupportedOperationException()
    override fun getSystemProperty(name: String, defaultValue: String): String = throw UnsupportedOperationException()
    override fun setSystemProperty(name: String, value: String) = throw UnsupportedOperationException()
    override fun addUserService(conn: IShizukuServiceConnection, args: Bundle): Int = throw UnsupportedOperationException()
    override fun removeUserService(conn: IShizukuServiceConnection, args: Bundle): Int = throw UnsupportedOperationException()
    override fun exit() = Unit
    override fun attachUserService(binder: android.os.IBinder, options: Bundle) = throw UnsupportedOperationException()
    override fun dispatchPackageChanged(intent: android.content.Intent) = Unit
    override fun isHidden(uid: Int): Boolean = false
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle) = Unit
    override fun getFlagsForUid(uid: Int, mask: Int): Int = 0
    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int) = Unit
}
