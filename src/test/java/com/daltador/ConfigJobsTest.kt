/*
 * Exercises the Config tab against an installed service: each test installs through
 * launchInstalled with a chosen ini, switches the bottom navigation to the config page and waits
 * for the editor to load, then works the views and checks toasts, dialogs and the files written
 * under the root install directory. The device ini is split for display: the cert and
 * ssl-web-credential keys leave the editor and drive the auth switch and password field, and
 * applying merges them back. tearDown removes the install and closes the release server after
 * every test, so each test starts uninstalled.
 */
package com.daltador

import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltador.AppHarness.context
import com.daltador.AppHarness.launchInstalled
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitForToast
import com.daltador.AppHarness.waitUntil
import com.daltador.data.AppPrefs
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.stubs.ReleaseServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.switchmaterial.SwitchMaterial
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConfigJobsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server, which tearDown
     * closes.
     */
    private val releaseServer = ReleaseServer()

    @After
    fun tearDown() {
        AppHarness.removeInstall()
        releaseServer.close()
    }

    private fun openConfig(ini: String): MainActivity {
        val activity = launchInstalled(ini)
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_config
        // The editor fills in the background, so without this wait the assertions would read an
        // empty editor.
        waitUntil { text(activity, R.id.configEditText).isNotEmpty() }
        return activity
    }

    /**
     * Resolves a path function such as NativeServicePaths::configPath for the ROOT identity and
     * the saved directory prefix, which is the same directory that removeInstall deletes.
     */
    private fun deviceFile(path: (ExecutionIdentity, String) -> String) =
        File(path(ExecutionIdentity.ROOT, AppPrefs(context).ensureDirectoryPrefix()))

    private fun authSwitch(activity: MainActivity) = activity.requireViewById<SwitchMaterial>(R.id.authEnabledSwitch)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun editorShowsTheDeviceIniWithoutAuthKeysAndTheAuthSettings() {
        // Worked example: the editor keeps port=7123 but loses cert=pem and
        // ssl-web-credential=secret99, the credential moves to the password field, and the blank
        // line before [extra] stays.
        val activity = openConfig("[DEFAULT]\nport=7123\ncert=pem\nssl-web-credential=secret99\n\n[extra]\nkey=v")
        assertEquals("[DEFAULT]\nport=7123\n\n[extra]\nkey=v", text(activity, R.id.configEditText))
        assertTrue(authSwitch(activity).isChecked)
        assertEquals("secret99", text(activity, R.id.accessPasswordInput))
        assertTrue(activity.requireViewById<View>(R.id.accessPasswordRow).isShown)
    }

    @Test
    fun withoutACredentialTheDefaultOneIsOfferedAndACertSectionForcesAuthOn() {
        // No credential is set, yet a cert key in a section other than [DEFAULT] still checks the
        // switch and disables it, and the password field falls back to the manager's default
        // credential.
        val activity = openConfig("[DEFAULT]\nport=7123\n\n[tls]\ncert=pem")
        assertTrue(authSwitch(activity).isChecked)
        assertFalse(authSwitch(activity).isEnabled)
        assertEquals(activity.manager.defaultAccessCredential(), text(activity, R.id.accessPasswordInput))
    }

    @Test
    fun applyWritesTheMergedIniWithAuthKeysAndRestartsTheService() {
        val activity = openConfig("[DEFAULT]\nport=7123")
        // With neither cert nor credential set, auth starts off and the password row is hidden.
        assertFalse(activity.requireViewById<View>(R.id.accessPasswordRow).isShown)
        activity.requireViewById<EditText>(R.id.configEditText).setText("[DEFAULT]\nport=7200")
        authSwitch(activity).performClick()
        waitUntil { latestDialog().isShowing }
        // Turning auth on opens the HTTPS export dialog; the negative button closes it without
        // exporting.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        activity.requireViewById<EditText>(R.id.accessPasswordInput).setText("newpass1")
        activity.requireViewById<View>(R.id.applyConfigButton).performClick()
        // This check runs right after the click, while applying is still in progress and the
        // blocking title shows.
        assertEquals("Applying the configuration…", text(activity, R.id.blockingTitle))
        waitForToast("Service started")

        val ini = deviceFile(NativeServicePaths::configPath).readText()
        // Worked example: the merged ini is port=7200, then cert= followed by the client PEM as
        // one base64 line, and it ends with ssl-web-credential=newpass1; the environment file
        // holds PORT=7200 and CREDENTIAL=newpass1.
        assertTrue(ini, ini.startsWith("[DEFAULT]\nport=7200\ncert=" + activity.manager.clientPemBase64OneLine()))
        assertTrue(ini.endsWith("\nssl-web-credential=newpass1\n"))
        assertEquals("PORT=7200\nCREDENTIAL=newpass1\n", deviceFile(NativeServicePaths::environmentPath).readText())
        activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_home
        // The home console URL must pick up the new port over https.
        waitUntil { text(activity, R.id.consoleUrlValue).contains(Regex("^https://[0-9.]+:7200")) }
    }

    @Test
    fun applyRefusesInvalidIniAndPasswords() {
        val activity = openConfig("[DEFAULT]\nport=7123\nssl-web-credential=secret99")
        val editor = activity.requireViewById<EditText>(R.id.configEditText)
        val password = activity.requireViewById<EditText>(R.id.accessPasswordInput)
        val apply = activity.requireViewById<View>(R.id.applyConfigButton)
        // Each bad ini must be refused with its own toast: empty text, no [DEFAULT] section, no
        // port.
        for ((ini, message) in listOf(
            "" to "The configuration is empty",
            "[other]\nport=1" to "The [DEFAULT] section is missing",
            "[DEFAULT]\nname=x" to "[DEFAULT] needs a port",
        )) {
            editor.setText(ini)
            apply.performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        editor.setText("[DEFAULT]\nport=7123")
        // With a valid ini, the password must be non-empty and 5 to 32 characters long; abcd has
        // 4.
        for ((text, message) in listOf("" to "Enter an access password", "abcd" to "The password must have 5 to 32 characters")) {
            password.setText(text)
            apply.performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // The device file still holds the original credential, so no refused apply wrote anything.
        assertTrue(deviceFile(NativeServicePaths::configPath).readText().contains("ssl-web-credential=secret99"))
    }

    @Test
    fun httpsDialogExportsTheRootCertificateToDownloadsOrSaysWhyNot() {
        val activity = openConfig("[DEFAULT]\nport=7123")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // A plain file in place of the Downloads folder makes the export fail, and the toast gives
        // the reason after a fixed prefix.
        downloads.deleteRecursively()
        downloads.writeText("not a folder")
        authSwitch(activity).performClick()
        waitUntil { latestDialog().isShowing }
        assertEquals("With a password the console uses HTTPS. Export the root certificate to Downloads and install it on the devices that connect.",
            latestDialog().requireViewById<TextView>(android.R.id.message).text.toString())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Could not export the root certificate: ") == true }

        downloads.delete()
        // Two clicks toggle the switch back through so the HTTPS dialog opens again, now that
        // Downloads can be created.
        authSwitch(activity).performClick()
        authSwitch(activity).performClick()
        waitUntil { latestDialog().isShowing }
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val exported = File(downloads, "daltador-root-ca.crt")
        waitForToast("Root certificate saved to $exported")
        // The exported file must match the root certificate kept under the app's certs directory.
        assertEquals(File(context.filesDir, "certs/root.crt").readText(), exported.readText())
    }
}
