/*
 * Carries an enabled flag and a password as one immutable value.
 */
package com.daltador.runtime

data class IniAuthSettings(val enabled: Boolean, val password: String)
