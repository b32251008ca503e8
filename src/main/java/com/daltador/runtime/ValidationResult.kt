/*
 * Holds whether checked config text passed and a user-facing message.
 */
package com.daltador.runtime

data class ValidationResult(
    val isValid: Boolean,
    val message: String,
)
