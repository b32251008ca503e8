package com.daltador

/**
 * A no-op callback, for where a function is required but nothing follows.
 */
private object MainActivityRefreshConfigEditor1 : () -> Unit {
    override fun invoke() = Unit
}
