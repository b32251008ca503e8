/*
 * Closes the install progress dialog, reports the result and redraws, then runs onInstalled only
 * for a successful result and onComplete afterwards.
 */
package com.daltador

import androidx.appcompat.app.AlertDialog
import com.daltador.service.ActionResult

internal class InstallTaskSuccess(
    private val progressDialog: AlertDialog,
    private val activity: MainActivity,
    private val onInstalled: (() -> Unit)?,
    private val onComplete: (() -> Unit)?
) : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        progressDialog.dismiss()
        activity.consumeActionResult(result)
        activity.renderEnvironment()
        if (result.success) {
            onInstalled?.invoke()
        }
        // Runs even when result.success is false, unlike onInstalled.
        onComplete?.invoke()
    }
}
