/*
 * Runs the app headless with native graphics on a 400 by 780 dp screen and reports what it shows
 * on standard output. report compares the toast count and the latest showing dialog against what
 * was already printed, so each toast and dialog is printed once. Both the three-second settle loop
 * and the wait after each press use report. After the presses, the decor view is drawn to a bitmap
 * and the visible labelled home fields are printed.
 */
package com.daltador

import android.graphics.Bitmap
import android.graphics.Canvas
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitUntil
import com.daltador.stubs.ReleaseServer
import java.io.File
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command, not part of the test run: serves the stand-in releases, opens the app
 * as the launcher does, lets its start-up work finish, then presses what -Dpress names in turn (view
 * ids, or positive / negative / neutral for the dialog shown), printing the toasts and dialogs that
 * follow, and after each press lets the app's work finish; last it saves the screen to
 * target/home.png and prints the home page when it is shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class StartApp {
    @Test
    fun start() = ReleaseServer().use {
        val activity = launch().get()
        // Waits until the state chip leaves its checking text before anything is watched.
        waitUntil { text(activity, R.id.serviceStateChip) != activity.getString(R.string.service_state_checking) }
        var toasts = 0
        var dialog: Dialog? = null
        // Returns true when a toast or a new dialog appeared since the last call. dialog keeps the
        // last one printed, so it isn't printed twice and the positive, negative and neutral
        // presses act on it.
        fun report(): Boolean {
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== dialog }
            val news = ShadowToast.shownToastCount() > toasts || shown != null
            if (ShadowToast.shownToastCount() > toasts) println("Toast: " + ShadowToast.getTextOfLatestToast())
            toasts = ShadowToast.shownToastCount()
            shown?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.let { println("Dialog: " + it.text) }
            if (shown != null) dialog = shown
            return news
        }
        // For three seconds everything that shows is printed, which catches start-up prompts
        // before any press.
        val settled = System.currentTimeMillis() + 3_000
        waitUntil { report(); System.currentTimeMillis() > settled }
        // press holds comma-separated names, and blank entries are skipped, so an empty or missing
        // property presses nothing.
        for (name in System.getProperty("press", "").split(',').filter(String::isNotBlank)) {
            println("Press: $name")
            // positive, negative and neutral give 0, 1 and 2, and any other name gives -1 and is
            // treated as a view id.
            val button = listOf("positive", "negative", "neutral").indexOf(name)
            if (button >= 0) {
                val shown = dialog as AlertDialog
                // BUTTON_POSITIVE, NEGATIVE and NEUTRAL are -1, -2 and -3, so subtracting the
                // index picks the button. This needs a dialog seen earlier.
                shown.getButton(AlertDialog.BUTTON_POSITIVE - button).performClick()
                waitUntil { !shown.isShowing }
                // After negative or neutral the loop moves to the next name without waiting for
                // work to finish.
                if (button > 0) continue
            } else {
                // The name is looked up as an id in the app package. An unknown name gives 0 and
                // no view.
                activity.requireViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName)).performClick()
            }
            // Each new toast or dialog moves the quiet point two seconds later. The wait ends once
            // two seconds pass with nothing new, no executor task active and the main looper idle,
            // with 120_000 given to waitUntil as its limit.
            var quietUntil = System.currentTimeMillis() + 2_000
            waitUntil(120_000) {
                if (report()) quietUntil = System.currentTimeMillis() + 2_000
                System.currentTimeMillis() > quietUntil && (activity.activeExecutor() as ThreadPoolExecutor).activeCount == 0 &&
                    shadowOf(Looper.getMainLooper()).isIdle
            }
        }
        // The decor view is drawn at its laid-out size into an ARGB bitmap and written as a
        // full-quality PNG, relative to the working directory.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/home.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val labels = mapOf(
            "Identity" to R.id.identityValue, "Root" to R.id.rootAccessValue, "Shizuku" to R.id.shizukuAccessValue,
            "ABI" to R.id.abiValue, "Install dir" to R.id.installDirValue, "Service" to R.id.serviceStateChip,
            "Console" to R.id.consoleUrlValue, "Credential" to R.id.consoleCredentialValue, "MCP" to R.id.mcpEndpointValue,
        )
        // Only views that exist and are shown are printed, so a hidden console leaves no lines.
        for ((label, id) in labels) {
            val view = activity.findViewById<TextView>(id)
            if (view?.isShown == true) println("$label: ${view.text}")
        }
        println("Screen saved to ${png.absolutePath}")
    }
}
