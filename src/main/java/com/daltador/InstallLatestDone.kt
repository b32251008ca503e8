/*
 * Completion callback for installing the latest version that does nothing.
 */
package com.daltador

internal object InstallLatestDone : () -> Unit {

    override fun invoke() = Unit
}
