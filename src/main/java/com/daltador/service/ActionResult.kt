/*
 * Turns a command result into a success flag, the matching message and the command output, or
 * builds a failure that carries only a message.
 */
package com.daltador.service

import com.daltador.runtime.CommandResult

data class ActionResult(
  val success: Boolean,
  val message: String,
  val detail: String
) {
  companion object {
    fun from(
      result: CommandResult,
      successMessage: String,
      failureMessage: String
    ): ActionResult = if (result.success) {
      ActionResult(true, successMessage, result.output)
    } else {
      ActionResult(false, failureMessage, result.output)
    }

    fun failure(message: String): ActionResult = ActionResult(false, message, "")
  }
}
