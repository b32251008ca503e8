/*
 * Hands the install of the given update to the activity's ensurePrivilegedExecution as its block.
 */
package com.daltador

import com.daltador.update.UpdateInfo

internal class InstallFromPrompt(
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {
    override fun invoke() {
        activity.ensurePrivilegedExecution {
            activity.performInstall(updateInfo)
        }
    }
}
