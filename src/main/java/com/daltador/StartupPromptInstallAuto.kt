/*
 * Shows the install prompt for the captured update info with both flags true. The manual variant
 * differs only in the first flag.
 */
package com.daltador

import com.daltador.update.UpdateInfo

internal class StartupPromptInstallAuto(
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {

    override fun invoke() {
        activity.promptInstall(
            updateInfo,
            true,
            true
        )
    }
}
