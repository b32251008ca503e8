/*
 * Lists the ways commands can run, each paired with a display string.
 */
package com.daltador.runtime

import com.daltador.R

enum class ExecutionIdentity(
    val labelResId: Int
) {
    ROOT(R.string.identity_root),
    SHIZUKU_ROOT(R.string.identity_shizuku_root),
    SHIZUKU_SHELL(R.string.identity_shizuku),
    NONE(R.string.identity_unavailable)
}
