package com.daltador

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitUntil
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not part of the test run: opens the app as the launcher does, lets
 * its start-up work finish, saves the screen to target/home.png and prints the home page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class StartApp {
    @Test
    fun start() {
        val activity = launch().get()
        waitUntil { text(activity, R.id.serviceStateChip) != activity.getString(R.string.service_state_checking) }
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
        for ((label, id) in labels) {
            val view = activity.requireViewById<TextView>(id)
            if (view.isShown) println("$label: ${view.text}")
        }
        println("Screen saved to ${png.absolutePath}")
    }
}
