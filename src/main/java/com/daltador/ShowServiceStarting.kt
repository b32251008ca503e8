/*
 * Puts the activity into its blocking state with the service-starting title and an empty message,
 * then renders the service state as checking.
 */
package com.daltador

internal class ShowServiceStarting(
    private val activity: MainActivity
) : () -> Unit {

    override fun invoke() {
        activity.setBlockingState(
            true,
            activity.getString(R.string.service_starting_title),
            ""
        )
        activity.renderServiceStateChecking()
    }
}
