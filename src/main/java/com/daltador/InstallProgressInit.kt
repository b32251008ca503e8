/*
 * Sets the progress dialog to its starting state for an install. The title names the version, the
 * message is cleared and the percent reads 0. The stage text names the ABI taken from the
 * manager's environment summary.
 */
package com.daltador

import com.daltador.databinding.DialogDownloadProgressBinding
import com.daltador.update.UpdateInfo

internal class InstallProgressInit(
    private val progressBinding: DialogDownloadProgressBinding,
    private val activity: MainActivity,
    private val updateInfo: UpdateInfo
) : () -> Unit {

    override fun invoke() {
        progressBinding.progressTitle.text =
            activity.getString(R.string.downloading_version, updateInfo.version)
        progressBinding.progressStage.text = activity.getString(
            R.string.progress_stage_fetching,
            activity.manager.buildEnvironmentSummary().abi
        )
        progressBinding.progressMessage.text = ""
        progressBinding.progressPercent.text = activity.getString(R.string.progress_percent, 0)
    }
}
