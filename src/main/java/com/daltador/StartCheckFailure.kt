/*
 * On a failed start check, posts the error or a generic failure text and redraws, leaving the
 * blocking state untouched.
 */
package com.daltador

internal class StartCheckFailure(private val activity: MainActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.postAction(error.message ?: activity.getString(R.string.unexpected_failure), failed = true)
        activity.renderEnvironment()
    }
}
