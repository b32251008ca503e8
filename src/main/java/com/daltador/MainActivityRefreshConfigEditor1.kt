package com.daltador

/**
 * A no-op callback, for where a function is required but nothing follows.
 */
internal object MainActivityRefreshConfigEditor1 : () -> Unit {
    override fun invoke() = Unit
}
