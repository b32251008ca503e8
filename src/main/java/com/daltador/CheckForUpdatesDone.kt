/*
 * Completion callback for the update check that does nothing.
 */
package com.daltador

internal class CheckForUpdatesDone(
    private val autoTriggered: Boolean
) : () -> Unit {

    override fun invoke() = Unit
}
