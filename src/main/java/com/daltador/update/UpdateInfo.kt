/*
 * Holds a release version and an optional changelog; a blank changelog counts as none.
 */
package com.daltador.update

data class UpdateInfo(
    val version: String,
    val changelog: String?,
) {
    val hasChangelog: Boolean
        get() = !changelog.isNullOrBlank()
}
