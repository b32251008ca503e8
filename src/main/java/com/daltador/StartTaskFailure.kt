/*
 * On failure, clears the blocking state and posts the throwable's message, or a generic failure
 * text. It then re-renders the environment so the screen reflects the current state.
 */
package com.daltador

internal class StartTaskFailure(
    private val activity: MainActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        activity.setBlockingState(false)
        activity.postAction(
            throwable.message ?: activity.getString(R.string.unexpected_failure),
            true
        )
        activity.renderEnvironment()
    }
}
