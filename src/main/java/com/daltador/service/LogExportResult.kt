/*
 * Log export outcome; destination path and failure reason both default to null.
 */
package com.daltador.service

data class LogExportResult(
  val success: Boolean,
  val destinationPath: String? = null,
  val reason: LogExportFailure? = null
)
