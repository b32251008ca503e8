/*
 * Sets the progress dialog to its starting state for an app update. The title names the target
 * version, the stage shows app fetching, the message is cleared and the percent reads 0.
 */
package com.daltador

import com.daltador.databinding.DialogDownloadProgressBinding
import com.daltador.update.UpdateInfo

internal class AppUpdateProgressInit(
    private val progressBinding: DialogDownloadProgressBinding,
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {

    override fun invoke() {
        progressBinding.progressTitle.text =
            activity.getString(R.string.downloading_app_version, updateInfo.version)
        progressBinding.progressStage.text = activity.getString(R.string.progress_stage_fetching_app)
        progressBinding.progressMessage.text = ""
        progressBinding.progressPercent.text = activity.getString(R.string.progress_percent, 0)
    }
}
