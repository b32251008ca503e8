/*
 * At startup, restores the saved locale, then runs certificate setup and root and Shizuku probes
 * off the main thread.
 */
package com.daltador

import android.app.Application
import com.daltador.i18n.LocaleManager
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ShizukuAccess
import com.daltador.security.DaltadorCertificateManager

class DaltadorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        LocaleManager.applySavedLocale(this)
        Thread {
            // runCatching swallows any failure here so the probes below still run.
            runCatching { DaltadorCertificateManager.ensureGenerated(this) }
            RootAccess.probeOnce()
            if (ShizukuAccess.canUseShell()) ShizukuAccess.refreshShellProbe(true)
        }.start()
    }
}
