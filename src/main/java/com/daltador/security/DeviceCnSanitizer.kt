/*
 * Builds a certificate common name from the device brand, model and a serial that
 * DeviceSerialNumber accepts as usable. Blank parts are dropped, the rest are joined with
 * underscores, and the result is limited to 64 characters, with DALTADOR when nothing remains.
 */
package com.daltador.security

import android.content.Context
import android.os.Build

object DeviceCnSanitizer {
  fun fromDevice(context: Context): String =
    fromDeviceParts(
      brand = Build.BRAND,
      model = Build.MODEL,
      serialNumber = DeviceSerialNumber.read(context)
    )

  fun fromDeviceParts(
    brand: String,
    model: String,
    serialNumber: String? = null
  ): String {
    val parts =
      buildList {
        sanitizeComponent(brand).takeIf(String::isNotBlank)?.let(::add)
        sanitizeComponent(model).takeIf(String::isNotBlank)?.let(::add)
        serialNumber?.takeIf(DeviceSerialNumber::isUsableSerial)
          ?.let(::sanitizeComponent)
          ?.takeIf(String::isNotBlank)
          ?.let(::add)
      }
    return limitCn(parts.joinToString("_").ifBlank { FALLBACK_CN })
  }

  /**
   * Keeps letters, digits, underscores, hyphens and dots, turns everything else into underscores,
   * then collapses runs and trims edge underscores: " Pixel 7 Pro!" becomes "Pixel_7_Pro_" and
   * then "Pixel_7_Pro".
   */
  internal fun sanitizeComponent(value: String): String =
    value.trim()
      .map { char ->
        when {
          char.isLetterOrDigit() -> char
          char == ' ' -> '_'
          char == '_' || char == '-' || char == '.' -> char
          else -> '_'
        }
      }
      .joinToString("")
      .replace("_+".toRegex(), "_")
      .trim('_')

  private fun limitCn(cn: String): String {
    if (cn.length <= MAX_CN_LENGTH) return cn
    // Trimming after the cut drops a separator left at the new end, so a cut that lands just after
    // an underscore gives 63 characters.
    val shortened = cn.take(MAX_CN_LENGTH).trim('_')
    return shortened.ifBlank { FALLBACK_CN }
  }

  private const val FALLBACK_CN = "DALTADOR"
  private const val MAX_CN_LENGTH = 64
}
