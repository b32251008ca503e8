/*
 * Blocks the UI with an applying-config message and shows the service state as checking.
 */
package com.daltador

internal class ShowApplyingConfig(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.setBlockingState(true, activity.getString(R.string.applying_config), "")
        activity.renderServiceStateChecking()
    }
}
