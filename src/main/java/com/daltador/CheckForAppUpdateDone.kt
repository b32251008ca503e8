/*
 * Completion callback for the app update check that does nothing.
 */
package com.daltador

internal object CheckForAppUpdateDone : () -> Unit {

    override fun invoke() = Unit
}
