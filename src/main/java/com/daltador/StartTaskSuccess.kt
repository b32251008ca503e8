/*
 * On success, clears the blocking state and lets the activity consume the action result. It then
 * re-renders the environment.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class StartTaskSuccess(
    private val activity: MainActivity
) : (ActionResult) -> Unit {

    override fun invoke(result: ActionResult) {
        activity.setBlockingState(false)
        activity.consumeActionResult(result)
        activity.renderEnvironment()
    }
}
