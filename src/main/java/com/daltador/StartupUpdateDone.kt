/*
 * Completion callback for the startup update check that does nothing.
 */
package com.daltador

internal object StartupUpdateDone : () -> Unit {

    override fun invoke() = Unit
}
