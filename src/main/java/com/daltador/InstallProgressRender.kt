/*
 * Hands each install download progress value to the activity's renderer through runOnUiThread, so
 * the dialog views are only updated on the UI thread.
 */
package com.daltador

import com.daltador.databinding.DialogDownloadProgressBinding
import com.daltador.service.DownloadProgress

internal class InstallProgressRender(
    private val activity: MainActivity,
    private val progressBinding: DialogDownloadProgressBinding
) : (DownloadProgress) -> Unit {

    override fun invoke(progress: DownloadProgress) {
        activity.runOnUiThread {
            activity.renderProgress(progressBinding, progress)
        }
    }
}
