/*
 * Shows the service state as checking without blocking the UI.
 */
package com.daltador

internal class ShowStartChecking(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.renderServiceStateChecking()
    }
}
