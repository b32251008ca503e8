/*
 * Blocks the UI with a removing-service message and shows the service state as checking.
 */
package com.daltador

internal class ShowServiceRemoving(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.setBlockingState(true, activity.getString(R.string.removing_service), "")
        activity.renderServiceStateChecking()
    }
}
