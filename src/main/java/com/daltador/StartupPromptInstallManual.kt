/*
 * Shows the install prompt for the captured update info with the first flag false and the second
 * true.
 */
package com.daltador

import com.daltador.update.UpdateInfo

internal class StartupPromptInstallManual(
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {

    override fun invoke() {
        activity.promptInstall(
            updateInfo,
            false,
            true
        )
    }
}
