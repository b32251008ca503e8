/*
 * Shows the app update prompt for the captured update info, passing true as the flag.
 */
package com.daltador

import com.daltador.update.UpdateInfo

internal class StartupPromptAppUpdate(
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {

    override fun invoke() {
        activity.promptAppUpdate(updateInfo, true)
    }
}
