/*
 * Deferred call that stops the service through the activity's manager.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class StopServiceCall(private val activity: MainActivity) : () -> ActionResult {
    override fun invoke(): ActionResult = activity.manager.stopService()
}
