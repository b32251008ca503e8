/*
 * Posts an app update check failure to the user, or a generic failure text if the throwable has no
 * message. Checks that were started automatically fail silently.
 */
package com.daltador

internal class CheckForAppUpdateFailure(
    private val autoTriggered: Boolean,
    private val activity: MainActivity
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        if (autoTriggered) {
            return
        }
        activity.postAction(
            activity.getString(
                R.string.update_check_failed,
                throwable.message ?: activity.getString(R.string.unexpected_failure)
            ),
            true
        )
    }
}
