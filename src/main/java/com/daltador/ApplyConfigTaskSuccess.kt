/*
 * On a finished config apply, unblocks the UI, reports the result, reloads the config editor and
 * redraws the environment.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class ApplyConfigTaskSuccess(
    private val activity: MainActivity
) : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        activity.setBlockingState(false)
        activity.consumeActionResult(result)
        activity.refreshConfigEditor()
        activity.renderEnvironment()
    }
}
