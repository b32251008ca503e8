/*
 * Callback that runs the activity's start task when invoked.
 */
package com.daltador

internal class StartAfterInstall(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        activity.executeStartTask()
    }
}
