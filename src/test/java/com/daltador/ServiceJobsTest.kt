/*
 * Drives the service jobs through MainActivity's buttons against a local release server and checks
 * what the person sees: toasts, dialogs, the state chip, the blocking overlay, the console card
 * and the log page. Each test launches a fresh or already installed app through AppHarness and
 * presses a view. It then polls with waitUntil or waitForToast, because the jobs finish off the
 * main thread. Files are checked directly under the ROOT install layout. tearDown removes the
 * install and closes the server after every test.
 */
package com.daltador

import android.app.AppOpsManager
import android.content.ClipboardManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltador.AppHarness.context
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.launchInstalled
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitForToast
import com.daltador.AppHarness.waitUntil
import com.daltador.data.AppPrefs
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.stubs.ReleaseServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, which tearDown
     * closes.
     */
    private val releaseServer = ReleaseServer()

    @After
    fun tearDown() {
        AppHarness.removeInstall()
        releaseServer.close()
    }

    /**
     * requireViewById throws when the id is not in the layout, so a missing button fails the test
     * at once.
     */
    private fun click(activity: MainActivity, id: Int) = activity.requireViewById<View>(id).performClick()

    /**
     * Install root for the ROOT identity and the stored prefix; this is where the tests below
     * expect files to land.
     */
    private fun installRoot() =
        NativeServicePaths.installRoot(ExecutionIdentity.ROOT, AppPrefs(context).ensureDirectoryPrefix())

    @Test
    fun startInstallsTheLatestReleaseWithProgressThenStartsIt() {
        val activity = launch().get()
        // With nothing installed, Start first downloads the latest release while showing a
        // progress dialog, installs it, then starts it.
        click(activity, R.id.startButton)
        waitForToast("Installed version 1.0.0")
        // The progress dialog may already be closed, so every dialog shown is searched, not just
        // the latest one.
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.findViewById<TextView>(R.id.progressTitle)?.text == "Downloading service 1.0.0"
        })
        waitForToast("Service started")
        waitUntil { text(activity, R.id.serviceStateChip) == "Running" }
        assertEquals("1.0.0", AppPrefs(context).installedVersion)
        assertTrue(File(installRoot(), "server/bin/launch.sh").isFile)
    }

    @Test
    fun startWithoutStoragePermissionAsksForItAndInstallsNothing() {
        val activity = launch().get()
        // Setting the all-files operation to ignored makes the storage check fail before any
        // download.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName, AppOpsManager.MODE_IGNORED)
        click(activity, R.id.startButton)
        waitForToast("Allow access to all files to download the service")
        // No recorded version means nothing was installed.
        assertNull(AppPrefs(context).installedVersion)
    }

    @Test
    fun startOfAnInstalledServiceBlocksTheScreenUntilItRuns() {
        val activity = launchInstalled()
        click(activity, R.id.startButton)
        // The overlay shows while starting, and once the chip reads Running it must be gone.
        waitUntil { activity.requireViewById<View>(R.id.blockingOverlay).isShown && text(activity, R.id.blockingTitle) == "Starting the service…" }
        waitForToast("Service started")
        waitUntil { text(activity, R.id.serviceStateChip) == "Running" }
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.blockingOverlay).visibility)
    }

    @Test
    fun stopEndsTheServiceAndASecondStopFindsItAlreadyStopped() {
        val activity = launchInstalled()
        // Starts the service through the manager so the test begins with a running service without
        // pressing Start.
        assertTrue(activity.manager.startServiceAndWait().success)
        click(activity, R.id.stopButton)
        // The title is set on the click itself, before the stop work ends, so it can be read
        // without waiting.
        assertEquals("Stopping the service…", text(activity, R.id.blockingTitle))
        waitForToast("Service stopped")
        waitUntil { text(activity, R.id.serviceStateChip) == "Stopped" }
        // A second stop on an already stopped service reports that state.
        click(activity, R.id.stopButton)
        waitForToast("The service is already stopped")
    }

    @Test
    fun uninstallAsksFirstThenRemovesTheServiceAndRecommendsAReboot() {
        val activity = launchInstalled()
        assertTrue(activity.manager.startServiceAndWait().success)
        click(activity, R.id.uninstallButton)
        // Uninstall first shows a confirmation, and nothing is removed until its positive button
        // is pressed.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The service is stopped and its files are removed from this phone.",
            confirm.requireViewById<TextView>(android.R.id.message).text)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForToast("Service removed")
        // The reboot advice comes in a new dialog after the removal toast, so the wait also
        // requires a dialog other than the confirmation.
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog).isShowing && ShadowDialog.getLatestDialog() !== confirm }
        assertEquals("Reboot the phone to clear what it left running.",
            ShadowDialog.getLatestDialog().requireViewById<TextView>(android.R.id.message).text.toString().substringAfter("removed. "))
        // Both the install directory and the recorded version must be gone.
        assertFalse(File(installRoot()).exists())
        assertNull(AppPrefs(context).installedVersion)
    }

    @Test
    fun consoleShowsHttpsUrlsCredentialAndMcpEndpointAndCopiesThem() {
        // Port 7123 and a credential containing a space, so that the encoding in the MCP endpoint
        // can be checked.
        val activity = launchInstalled("[DEFAULT]\nport=7123\nssl-web-credential=secret 99")
        click(activity, R.id.startButton)
        waitUntil { activity.requireViewById<View>(R.id.serviceConsoleCard).isShown }
        val url = text(activity, R.id.consoleUrlValue)
        // The URL field may list several addresses separated by spaces. The whole text must match,
        // with the first one being https, an IPv4 address and the port.
        assertTrue(url, Regex("https://\\d+\\.\\d+\\.\\d+\\.\\d+:7123( .*)?").matches(url))
        assertEquals("secret 99", text(activity, R.id.consoleCredentialValue))
        // The endpoint starts with the first URL, then /mcp/, then the credential with its space
        // encoded as a plus.
        assertTrue(text(activity, R.id.mcpEndpointValue).startsWith(url.substringBefore(" ") + "/mcp/?token=secret+99"))
        click(activity, R.id.consoleCredentialRow)
        waitForToast("Copied to the clipboard")
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        // The row copies the raw credential, not its encoded form.
        assertEquals("secret 99", clipboard!!.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun logPageShowsTheTailLoadsOlderTextAtTheTopAndExportsToDownloads() {
        val activity = launchInstalled()
        val log = File(NativeServicePaths.logPath(ExecutionIdentity.ROOT, AppPrefs(context).ensureDirectoryPrefix()))
        // 3000 numbered lines of 14 bytes each, 42,000 bytes in all, sit in the log before the
        // service writes anything.
        log.writeText((1..3000).joinToString("") { "old line %04d\n".format(it) })
        assertTrue(activity.manager.startServiceAndWait().success)
        // Waits until the service's own output has reached the file.
        waitUntil { log.readText().contains("alive") }
        // Stopped, so that only the entries below grow the file, each read by one poll.
        assertTrue(activity.manager.stopService().success)
        // Opening the log tab shows the tail of the file first.
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_log
        waitUntil { text(activity, R.id.logContentText).contains("listening on port 65000") }

        // Scrolling to the top loads older text above, until the page starts at the first old
        // line.
        activity.requireViewById<ScrollView>(R.id.logScrollView).scrollTo(0, 0)
        waitUntil { text(activity, R.id.logContentText).startsWith("old line 0001") }
        // Each entry is appended, then the main looper is advanced 1.5 seconds so the page's next
        // poll can pick it up.
        for (entry in 1..2) {
            log.appendText("my entry $entry\n")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            waitUntil { text(activity, R.id.logContentText).contains("my entry $entry") }
        }
        // With the whole file loaded, the page text equals the file.
        assertEquals(log.readText(), text(activity, R.id.logContentText))
        // Five polls' worth of 13-byte lines: the page keeps their newest 262,132 chars, and the
        // older chunks read at the top are trimmed off again.
        log.appendText((1..23000).joinToString("") { "big %08d\n".format(it) })
        val looper = shadowOf(Looper.getMainLooper())
        // Each advance must change the shown text, so each of the five rounds has read more of the
        // appended lines.
        repeat(5) {
            val shown = text(activity, R.id.logContentText)
            looper.idleFor(Duration.ofMillis(1500))
            waitUntil { text(activity, R.id.logContentText) != shown }
        }
        val scrollView = activity.requireViewById<ScrollView>(R.id.logScrollView)
        // Scrolling down and back to the top twice asks for older chunks. The inner loop sleeps up
        // to 2400 × 25 ms, or 60 s, while the looper is idle, so background reads can post back.
        repeat(2) {
            scrollView.scrollTo(0, 200)
            scrollView.scrollTo(0, 0)
            looper.idle()
            repeat(2400) { if (looper.isIdle) Thread.sleep(25) }
            looper.idle()
        }
        // The shown text must still be a suffix of the file, so the chunks read at the top were
        // trimmed off again.
        assertTrue(log.readText().endsWith(text(activity, R.id.logContentText)))

        click(activity, R.id.logExportButton)
        // The saved path is taken from the toast. The file there is checked and then deleted.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Log saved to /sdcard/Download/") == true }
        val exported = File(ShadowToast.getTextOfLatestToast().substringAfter("Log saved to "))
        assertTrue(exported.readText().contains("listening on port 65000"))
        exported.delete()
    }

    @Test
    fun exportOfAnEmptyLogSaysSo() {
        val activity = launch().get()
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_log
        // Without an install there is no log, so the page shows the empty text and export
        // declines.
        waitUntil { text(activity, R.id.logContentText) == "The log is empty" }
        click(activity, R.id.logExportButton)
        waitForToast("The log is empty, nothing to export")
    }
}
