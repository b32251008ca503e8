/*
 * Launches MainActivity through AppHarness and checks what the user sees at start-up: certificates
 * and the root probe, the three tabs kept in step with the bottom navigation, and the home values
 * and service state. It also covers the language button and its survival across a recreate and a
 * new process, the boot-start switch and broadcast, and actions on a device with neither root nor
 * Shizuku. tearDown resets the app locales and removes any install, so a changed language or a
 * running service does not carry into the next test.
 */
package com.daltador

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daltador.AppHarness.context
import com.daltador.AppHarness.launch
import com.daltador.AppHarness.text
import com.daltador.AppHarness.waitForToast
import com.daltador.AppHarness.waitUntil
import com.daltador.data.AppPrefs
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ExecutionIdentity
import com.daltador.stubs.ReleaseServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() {
        // Without this reset, the Chinese locale set by the language test would change the English
        // strings that other tests expect.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        AppHarness.removeInstall()
    }

    @Test
    fun startUpMakesCertificatesProbesRootAndKeepsTabsInStepWithNavigation() {
        val activity = launch().get()
        assertTrue(context is DaltadorApp)
        assertTrue(File(context.filesDir, "certs/client.pem").length() > 0)
        // By the time launch returns, start-up has written the client certificate and the root
        // probe has found root.
        assertTrue(RootAccess.isAvailable())

        val pager = activity.requireViewById<ViewPager2>(R.id.viewPager)
        val navigation = activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(listOf("Home", "Config", "Log"), (0..2).map { navigation.menu.getItem(it).title.toString() })
        navigation.selectedItemId = R.id.nav_log
        // Navigation and pager move together in both directions: nav_log selects page 2, and page
        // 1 selects nav_config.
        assertEquals(2, pager.currentItem)
        pager.setCurrentItem(1, false)
        assertEquals(R.id.nav_config, navigation.selectedItemId)
    }

    @Test
    fun homeShowsIdentityAccessAbiInstallDirAndServiceState() {
        val activity = launch().get()
        // Service state arrives in the background, so the test waits for the chip before reading
        // the other values.
        waitUntil { text(activity, R.id.serviceStateChip) == "Stopped" }
        val prefix = AppPrefs(context).ensureDirectoryPrefix()
        assertEquals("Root", text(activity, R.id.identityValue))
        assertEquals("Available", text(activity, R.id.rootAccessValue))
        assertEquals("Not available", text(activity, R.id.shizukuAccessValue))
        assertEquals(NativeServicePaths.currentAbi, text(activity, R.id.abiValue))
        assertEquals(NativeServicePaths.installRoot(ExecutionIdentity.ROOT, prefix), text(activity, R.id.installDirValue))
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.executionAccessErrorCard).visibility)
    }

    @Test
    fun languageButtonSwitchesToChineseAndTheChoiceHoldsAtTheNextStart() {
        val controller = launch()
        controller.get().requireViewById<View>(R.id.languageButton).performClick()
        waitForToast("已切换语言")
        assertEquals("zh-CN", AppCompatDelegate.getApplicationLocales().toLanguageTags())

        // The phone applies the app's locale to its configuration and recreates the screen;
        // Robolectric only stores the locale, so the test does the phone's part.
        RuntimeEnvironment.setQualifiers("+zh-rCN")
        // The recreated screen and the service chip must now show Chinese text.
        val activity = controller.recreate().get()
        assertEquals("首页", activity.requireViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(0).title)
        waitUntil { text(activity, R.id.serviceStateChip) == "已停止" }

        // A new process starts with no app locale until DaltadorApp applies the saved one.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        (context as DaltadorApp).onCreate()
        // onCreate restores the saved zh-CN choice once the app locale has been cleared.
        assertEquals("zh-CN", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun autoStartSwitchIsSavedAndBootStartsTheServiceOffTheMainThread() = ReleaseServer().use {
        val activity = AppHarness.launchInstalled()
        waitUntil { text(activity, R.id.serviceStateChip) == "Stopped" }
        val switch = activity.requireViewById<View>(R.id.autoStartSwitch)
        switch.performClick()
        // The first click turns boot start off, so the switch was on before it.
        waitForToast("Start after boot is off")
        assertFalse(AppPrefs(context).autoStartEnabled)
        switch.performClick()
        assertTrue(AppPrefs(context).autoStartEnabled)

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        val pid = File(NativeServicePaths.pidPath(ExecutionIdentity.ROOT, AppPrefs(context).ensureDirectoryPrefix()))
        // The boot broadcast must start the service: the pid file appears and that process's
        // cmdline contains lamda.
        waitUntil { pid.isFile && File("/proc/${pid.readText().trim()}/cmdline").readText().contains("lamda") }
    }

    @Test
    fun withoutRootOrShizukuActionsShowTheAccessError() {
        val activity = launch().get()
        // Clearing the cached su binary, with Shizuku not available, leaves the app with no way to
        // run commands.
        AppHarness.forgetRoot()
        activity.requireViewById<View>(R.id.startButton).performClick()
        waitForToast("No root or Shizuku access")
        waitUntil { text(activity, R.id.identityValue) == "Unavailable" }
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.executionAccessErrorCard).visibility)
        // Identity, the error card and the service chip all switch to the unavailable state.
        assertEquals("Unavailable", text(activity, R.id.serviceStateChip))
        // Probes for root again after the test cleared it.
        RootAccess.probeOnce()
    }
}
