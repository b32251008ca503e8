/*
 * Defers applying the merged INI text and restarting, through the activity's manager, until
 * invoked.
 */
package com.daltador

import com.daltador.service.ActionResult

internal class ApplyConfigCall(
    private val activity: MainActivity,
    private val mergedIni: String
) : () -> ActionResult {
    override fun invoke(): ActionResult = activity.manager.applyIniAndRestart(mergedIni)
}
