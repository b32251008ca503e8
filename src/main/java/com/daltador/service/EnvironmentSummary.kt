/*
 * Describes the program's runtime environment: execution identity, install, launch and config
 * paths, ABI and an optional installed version, with a hand-written toString.
 */
package com.daltador.service

import com.daltador.runtime.ExecutionIdentity

data class EnvironmentSummary(
  val identity: ExecutionIdentity,
  val installRoot: String,
  val launchPath: String,
  val configPath: String,
  val abi: String,
  val installedVersion: String?
) {
  override fun toString(): String =
    "EnvironmentSummary(identity=" + identity + ", installRoot=" + installRoot +
      ", launchPath=" + launchPath + ", configPath=" + configPath + abi +
      ", installedVersion=" + installedVersion + ")"
}
