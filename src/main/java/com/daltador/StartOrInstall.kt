/*
 * Routes on the install check: after storage permission, install latest then start, or otherwise
 * start directly.
 */
package com.daltador

internal class StartOrInstall(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(needsInstall: Boolean) {
        if (needsInstall) {
            activity.ensureDownloadStoragePermission(activity::installLatestThenStart)
        } else {
            activity.executeStartTask()
        }
    }
}
