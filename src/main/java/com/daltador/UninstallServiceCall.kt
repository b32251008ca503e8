/*
 * Stops the service, then uninstalls it, returning the stop result instead when stopping failed.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class UninstallServiceCall(
    private val activity: MainActivity
) : () -> ActionResult {
    override fun invoke(): ActionResult {
        val stopResult = activity.manager.stopService()
        // An already-stopped service still proceeds to uninstall, recognised by comparing the
        // message text.
        return if (stopResult.success || stopResult.message == activity.getString(R.string.action_service_already_stopped)) {
            activity.manager.uninstallService()
        } else {
            stopResult
        }
    }
}
