/*
 * Lists the states a service's runtime can be reported in.
 */
package com.daltador.service

internal enum class ServiceRuntimeState {
    RUNNING,
    STOPPED,
    UNKNOWN,
    UNAVAILABLE
}
