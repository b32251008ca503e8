/*
 * Pairs a runtime state with an optional process id and detail text.
 */
package com.daltador.service

internal data class ServiceRuntimeStatus(
    val state: ServiceRuntimeState,
    val pid: String? = null,
    val detail: String = ""
)
