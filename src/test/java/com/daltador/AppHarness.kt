package com.daltador

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.Process
import com.daltador.data.AppPrefs
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.security.DaltadorCertificateManager
import com.daltador.update.UpdateInfo
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Starts the app as the phone does and waits on its background work. */
object AppHarness {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** MainActivity from the manifest's launcher intent, once DaltadorApp's start-up thread is done. */
    fun launch(): ActivityController<MainActivity> {
        waitForStartup()
        // As on a phone: shared storage exists and the app's uid maps to its package.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(context.packageManager).setPackagesForUid(Process.myUid(), context.packageName)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<MainActivity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** The app with the release-server stand-in's service installed through its own manager. */
    fun launchInstalled(ini: String? = null): MainActivity {
        val activity = launch().get()
        check(activity.manager.installOrUpdate(UpdateInfo("1.0.0", null)) {}.success)
        if (ini != null) check(activity.manager.applyIni(ini).success)
        return activity
    }

    fun waitForStartup() = waitUntil {
        File(DaltadorCertificateManager.certificateDirectory(context), "cert.schema").isFile &&
            Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.startsWith(DaltadorApp::class.java.name) } }
    }

    fun waitUntil(timeoutMillis: Long = 60_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMillis ms" }
            Thread.sleep(25)
        }
    }

    fun waitForToast(text: String) = waitUntil { ShadowToast.showedToast(text) }

    /** Stands for a phone without root: forgets the su binary that the start-up probe found. */
    fun forgetRoot() {
        RootAccess::class.java.getDeclaredField("cachedSuBinary").apply { isAccessible = true }.set(null, null)
    }

    /** Removes what a test installed or started under /data. */
    fun removeInstall() {
        RootAccess.refreshProbe()
        val root = NativeServicePaths.installRoot(ExecutionIdentity.ROOT, AppPrefs(context).ensureDirectoryPrefix())
        RootAccess.runScript(
            "pid=\$(cat '$root/usr/lamda.pid' 2>/dev/null) && kill -USR2 \$pid && while kill -0 \$pid; do sleep 0.1; done; rm -rf '$root'"
        )
        check(!File(root).exists())
    }

    fun text(activity: Activity, id: Int): String =
        activity.requireViewById<android.widget.TextView>(id).text.toString()
}
