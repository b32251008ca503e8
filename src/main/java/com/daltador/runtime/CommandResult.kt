/*
 * Holds a command's outcome: success flag, exit code and output text.
 */
package com.daltador.runtime

data class CommandResult(
    val success: Boolean,
    val exitCode: Int,
    val output: String
)
