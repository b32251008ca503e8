package com.daltador

import com.daltador.service.ActionResult

internal class MainActivityRunStopTask1_2(private val activity: MainActivity) : () -> ActionResult {
    /**
     * The result is passed through unchanged for the result callback to report.
     */
    override fun invoke(): ActionResult = activity.manager.stopService()
}
