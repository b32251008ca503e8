/*
 * Asks the activity's manager whether the service must be installed first.
 */
package com.daltador

internal class NeedsInstallCall(private val activity: MainActivity) : () -> Boolean {
    override fun invoke(): Boolean = activity.manager.needsServiceInstall()
}
