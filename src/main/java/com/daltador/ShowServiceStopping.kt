/*
 * Blocks the UI with a stopping-service title and shows the service state as checking.
 */
package com.daltador

internal class ShowServiceStopping(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.setBlockingState(true, activity.getString(R.string.service_stopping_title), "")
        activity.renderServiceStateChecking()
    }
}
