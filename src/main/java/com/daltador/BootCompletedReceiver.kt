package com.daltador

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.daltador.runtime.RootAccess
import com.daltador.service.NativeServiceManager

/**
 * Starts the service after the phone boots when auto-start is on. The work runs on its own thread
 * because starting goes through su or Shizuku.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val pending = goAsync()
        val appContext = context.applicationContext
        Thread {
            try {
                // The app's own probe may still be running; this waits for it or probes itself.
                RootAccess.probeOnce()
                NativeServiceManager(appContext).autoStartIfEnabled()
            } finally {
                pending.finish()
            }
        }.start()
    }
}
