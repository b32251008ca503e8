/*
 * Reasons a log export can fail: no access, nothing to export, or export error.
 */
package com.daltador.service

enum class LogExportFailure { NO_ACCESS, EMPTY, EXPORT_FAILED }
