/*
 * Calls the manager's startServiceAndWait and returns its ActionResult to the caller unchanged.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class StartServiceCall(
    private val activity: MainActivity
) : () -> ActionResult {

    override fun invoke(): ActionResult {
        return activity.manager.startServiceAndWait()
    }
}
