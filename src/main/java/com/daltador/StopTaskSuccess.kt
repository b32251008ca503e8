/*
 * On a finished stop, unblocks the UI, reports the result, and redraws the environment state.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class StopTaskSuccess(
    private val activity: MainActivity
) : (ActionResult) -> Unit {
    override fun invoke(result: ActionResult) {
        activity.setBlockingState(false)
        activity.consumeActionResult(result)
        activity.renderEnvironment()
    }
}
