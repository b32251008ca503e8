package com.daltador

internal class MainActivityRunStartTask1_1(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Only shows the checking state; unlike stop, input is not blocked here.
        activity.renderServiceStateChecking()
    }
}
