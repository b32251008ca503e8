/*
 * On a failed stop, unblocks the UI, posts the error or a generic failure text, and redraws.
 */
package com.daltador

internal class StopTaskFailure(private val activity: MainActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.setBlockingState(false)
        activity.postAction(error.message ?: activity.getString(R.string.unexpected_failure), failed = true)
        activity.renderEnvironment()
    }
}
