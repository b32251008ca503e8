/*
 * Drops any startup update error without reporting it.
 */
package com.daltador

internal object StartupUpdateErrorIgnored : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) = Unit
}
