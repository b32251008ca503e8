/*
 * On a failed config apply, unblocks the UI, posts the error message or a generic failure text,
 * then redraws the environment.
 */
package com.daltador

internal class ApplyConfigTaskFailure(
    private val activity: MainActivity
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.setBlockingState(false)
        activity.postAction(error.message ?: activity.getString(R.string.unexpected_failure), failed = true)
        activity.renderEnvironment()
    }
}
