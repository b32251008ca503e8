/*
 * Installs the given update inside ensurePrivilegedExecution, passing resumeUpdatePromptQueue as
 * the completion hook so queued update prompts continue afterwards.
 */
package com.daltador

import com.daltador.update.UpdateInfo

internal class InstallFromQueuedPrompt(
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {
    override fun invoke() {
        activity.ensurePrivilegedExecution {
            activity.performInstall(updateInfo, onComplete = activity::resumeUpdatePromptQueue)
        }
    }
}
