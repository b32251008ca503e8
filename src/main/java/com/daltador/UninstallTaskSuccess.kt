/*
 * On a finished uninstall, unblocks the UI, reports the result and redraws, then recommends a
 * reboot only if the result succeeded.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class UninstallTaskSuccess(
    private val activity: MainActivity
) : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        activity.setBlockingState(false)
        activity.consumeActionResult(result)
        activity.renderEnvironment()
        if (result.success) {
            activity.showRebootRecommendedDialog()
        }
    }
}
