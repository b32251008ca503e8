/*
 * Returns whatever executor the activity reports as active at the moment it is invoked.
 */
package com.daltador

import java.util.concurrent.ExecutorService

internal class ActiveExecutorRef(
    private val activity: MainActivity
) : () -> ExecutorService {

    override fun invoke(): ExecutorService {
        return activity.activeExecutor()
    }
}
