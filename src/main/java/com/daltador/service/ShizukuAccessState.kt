/*
 * Lists Shizuku access stages: not connected, unauthorized, or ready.
 */
package com.daltador.service

internal enum class ShizukuAccessState {
    NOT_CONNECTED,
    UNAUTHORIZED,
    READY
}
