package com.daltador.security

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

/**
 * The hardware serial, when the system lets the app read it; from Android 10 it is hidden from
 * ordinary apps and reads as "unknown".
 */
object DeviceSerialNumber {
    @SuppressLint("HardwareIds", "MissingPermission")
    fun read(context: Context): String? =
        runCatching { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL }
            .getOrNull()
            ?.trim()
            ?.takeIf(::isUsableSerial)

    fun isUsableSerial(serial: String): Boolean =
        serial.isNotBlank() && !serial.equals(Build.UNKNOWN, ignoreCase = true) && serial.any { it != '0' }
}
