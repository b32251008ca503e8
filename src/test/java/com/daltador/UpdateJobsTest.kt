/*
 * Checks the update prompts and their buttons: the install prompt when nothing is installed, a
 * service update that can be skipped, queued service and app prompts, the app installer behind the
 * install-packages permission, and silent automatic checks versus checks by hand from the hero
 * badge. serve replaces the release server with one offering the given versions and sets the
 * installed version before launch, so the start-up check sees them. Prompts are found by polling
 * for a showing AlertDialog with the expected title, because the checks finish off the main
 * thread.
 */
package com.daltador

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltador.AppHarness.context
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.waitForToast
import com.daltador.AppHarness.waitUntil
import com.daltador.data.AppPrefs
import com.daltador.stubs.ReleaseServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    /**
     * Null until serve runs. tearDown closes whichever server is current.
     */
    private var server: ReleaseServer? = null

    @After
    fun tearDown() {
        server?.close()
        AppHarness.removeInstall()
    }

    private fun serve(serviceVersion: String = "1.0.0", appVersion: String = "1.3", installed: String? = null) {
        // Closing the previous server first lets a test change the offered versions partway
        // through, as the last test does.
        server?.close()
        server = ReleaseServer(serviceVersion, appVersion)
        // Null means no service is installed.
        AppPrefs(context).installedVersion = installed
    }

    private fun waitForPrompt(title: String): AlertDialog {
        waitUntil {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun startupAsksToInstallWhenNothingIsInstalledAndDownloadNowInstalls() {
        serve()
        launch()
        val prompt = waitForPrompt("Install the service")
        // The install prompt has no neutral button. On the update prompt, that button records a
        // skip.
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEUTRAL).isShown)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForToast("Installed version 1.0.0")
        assertEquals("1.0.0", AppPrefs(context).installedVersion)
    }

    @Test
    fun aNewerReleaseIsPromptedAndASkippedOneIsNotPromptedAgain() {
        serve(serviceVersion = "1.1.0", installed = "1.0.0")
        val activity = launch().get()
        // Neutral records 1.1.0 as skipped, so the later check from the badge reports up to date
        // instead of prompting again.
        waitForPrompt("Service update 1.1.0 available").getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil { AppPrefs(context).skippedVersion == "1.1.0" }
        activity.requireViewById<TextView>(R.id.heroBadgeText).performClick()
        waitForToast("Already up to date")
    }

    @Test
    fun promptsQueueSoTheAppUpdateFollowsTheServiceOne() {
        serve(serviceVersion = "1.1.0", appVersion = "1.4", installed = "1.0.0")
        launch()
        // Dismissing the service prompt with negative lets the queued app prompt show next.
        waitForPrompt("Service update 1.1.0 available").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitForPrompt("App update 1.4 available")
    }

    @Test
    fun appUpdateNeedsTheInstallPermissionThenDownloadsAndOpensTheInstaller() {
        serve(appVersion = "1.4", installed = "1.0.0")
        val activity = launch().get()
        waitForPrompt("App update 1.4 available").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Without the install permission nothing is downloaded. The unknown-sources settings
        // screen is opened instead.
        waitForToast("Allow this app to install updates, then try again")
        assertEquals(
            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            shadowOf(activity).nextStartedActivity.action,
        )

        // Once the permission is granted, a check from the badge prompts again. This time it
        // downloads and then starts ACTION_VIEW on the APK through the file provider.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        activity.requireViewById<TextView>(R.id.heroBadgeText).performClick()
        waitForPrompt("App update 1.4 available").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits for the installer to start, then looks for the progress dialog among every dialog
        // shown, since it may be closed by then.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(R.id.progressTitle)?.text == "Downloading app 1.4"
        })
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.daltador.fileprovider/updates/daltador-1.4.apk", install.data.toString())
    }

    @Test
    fun automaticChecksStaySilentWhileAChecksByHandShowsTheErrorOrUpToDate() {
        serve(installed = "1.0.0")
        // With the server closed every check fails, yet the automatic check at launch must show no
        // toast within two seconds.
        server!!.close()
        val activity = launch().get()
        val deadline = System.currentTimeMillis() + 2_000
        waitUntil { System.currentTimeMillis() > deadline }
        assertEquals(0, ShadowToast.shownToastCount())

        val badge = activity.requireViewById<TextView>(R.id.heroBadgeText)
        badge.performClick()
        // A check by hand shows the failure after the fixed prefix.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Update check failed: ") == true }

        // A new server offering the installed 1.0.0 makes the next check by hand report up to
        // date.
        serve(installed = "1.0.0")
        badge.performClick()
        waitForToast("Already up to date")
    }
}
