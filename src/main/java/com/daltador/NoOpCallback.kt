/*
 * Shared do-nothing callback for places that require a () -> Unit.
 */
package com.daltador

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
