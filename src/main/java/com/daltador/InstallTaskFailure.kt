/*
 * Closes the install progress dialog, posts an install-failed message that wraps the error text or
 * a generic one, then runs the optional completion hook.
 */
package com.daltador

import androidx.appcompat.app.AlertDialog

internal class InstallTaskFailure(
    private val progressDialog: AlertDialog,
    private val activity: MainActivity,
    private val onComplete: (() -> Unit)?
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        progressDialog.dismiss()
        activity.postAction(
            activity.getString(R.string.install_failed, error.message ?: activity.getString(R.string.unexpected_failure)),
            failed = true
        )
        // The hook runs after failure as well, so whoever waits on completion is resumed either
        // way.
        onComplete?.invoke()
    }
}
