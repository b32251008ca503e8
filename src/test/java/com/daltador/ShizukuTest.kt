/*
 * Runs the app as a phone without root that reaches the service through a Shizuku server the test
 * controls, and checks the identity, access and install-directory labels. launchWithShizuku
 * launches the app, drops root, and connects a ShizukuServer with a chosen uid and grant. It then
 * pauses and resumes the activity so the app takes up the new server. tearDown disconnects,
 * refreshes the Shizuku shell probe and probes root again.
 */
package com.daltador

import android.view.View
import com.daltador.AppHarness.context
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitForToast
import com.daltador.AppHarness.waitUntil
import com.daltador.data.AppPrefs
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ShizukuAccess
import com.daltador.stubs.ShizukuServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShizukuTest {
    /**
     * Set by launchWithShizuku, which every test calls before tearDown reads it.
     */
    private lateinit var server: ShizukuServer

    /** A phone without root, with the Shizuku server running. */
    private fun launchWithShizuku(uid: Int = 2000, granted: Boolean = true): MainActivity {
        val controller = launch()
        // Root is forgotten after launch and before the server connects, so Shizuku is the only
        // way in.
        AppHarness.forgetRoot()
        server = ShizukuServer(uid, granted)
        server.connect(context.packageName)
        // The person comes back to the app once Shizuku runs.
        return controller.pause().resume().get()
    }

    @After
    fun tearDown() {
        server.disconnect()
        ShizukuAccess.refreshShellProbe(true)
        RootAccess.probeOnce()
    }

    @Test
    fun withoutRootServiceScriptsRunThroughAShellShizuku() {
        val activity = launchWithShizuku()
        // The install directory follows the SHIZUKU_SHELL layout for the stored prefix.
        waitUntil { text(activity, R.id.identityValue) == "Shizuku (shell)" }
        assertEquals("Ready", text(activity, R.id.shizukuAccessValue))
        assertEquals("Stopped", text(activity, R.id.serviceStateChip))
        assertEquals(
            NativeServicePaths.installRoot(ExecutionIdentity.SHIZUKU_SHELL, AppPrefs(context).ensureDirectoryPrefix()),
            text(activity, R.id.installDirValue),
        )
        // Stop goes through Shizuku and finds no service running.
        activity.requireViewById<View>(R.id.stopButton).performClick()
        waitForToast("The service is already stopped")
    }

    @Test
    fun aShizukuRunningAsRootInstallsUnderData() {
        // uid 0 selects the SHIZUKU_ROOT identity, whose layout lies under /data.
        val activity = launchWithShizuku(uid = 0)
        waitUntil { text(activity, R.id.identityValue) == "Shizuku (root)" }
        assertEquals(
            NativeServicePaths.installRoot(ExecutionIdentity.SHIZUKU_ROOT, AppPrefs(context).ensureDirectoryPrefix()),
            text(activity, R.id.installDirValue),
        )
    }

    @Test
    fun anUnauthorizedAppAsksShizukuForPermissionAndShowsTheGrant() {
        val activity = launchWithShizuku(granted = false)
        waitUntil { text(activity, R.id.shizukuAccessValue) == "Not authorized" }
        assertEquals("Unavailable", text(activity, R.id.identityValue))
        // Start while not authorized sends exactly one permission request. Answering yes updates
        // both labels without another resume.
        activity.requireViewById<View>(R.id.startButton).performClick()
        assertEquals(1, server.permissionRequests.size)
        server.answerPermission(true)
        waitUntil { text(activity, R.id.identityValue) == "Shizuku (shell)" }
        assertEquals("Ready", text(activity, R.id.shizukuAccessValue))
    }

    @Test
    fun whenTheShizukuServerGoesAwayNoIdentityIsLeft() {
        val activity = launchWithShizuku()
        waitUntil { text(activity, R.id.identityValue) == "Shizuku (shell)" }
        // After the server goes away, the next Start reports no access, clears the identity and
        // shows the error card.
        server.disconnect()
        activity.requireViewById<View>(R.id.startButton).performClick()
        waitForToast("No root or Shizuku access")
        waitUntil { text(activity, R.id.identityValue) == "Unavailable" }
        assertEquals("Not available", text(activity, R.id.shizukuAccessValue))
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.executionAccessErrorCard).visibility)
    }
}
