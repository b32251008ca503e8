/*
 * Pairs root availability with Shizuku state; toString joins both without separators.
 */
package com.daltador.service

internal data class AccessSummary(
  val rootAvailable: Boolean,
  val shizukuState: ShizukuAccessState
) {
  override fun toString(): String = "$rootAvailable$shizukuState"
}
