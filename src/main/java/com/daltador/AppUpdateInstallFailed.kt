/*
 * Handles a failed app update install by dismissing the progress dialog and posting the error
 * text, or a generic failure text if the throwable has none.
 */
package com.daltador

import androidx.appcompat.app.AlertDialog

internal class AppUpdateInstallFailed(
    private val progressDialog: AlertDialog,
    private val activity: MainActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        progressDialog.dismiss()
        activity.postAction(
            activity.getString(
                R.string.install_failed,
                throwable.message ?: activity.getString(R.string.unexpected_failure)
            ),
            true
        )
    }
}
