package com.daltador

internal class MainActivityRunStartTask1_2(private val activity: MainActivity) : () -> Boolean {
    /**
     * True routes to install-then-start; false starts directly.
     */
    override fun invoke(): Boolean = activity.manager.needsServiceInstall()
}
