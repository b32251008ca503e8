/*
 * Builds one display string of MCP endpoint URLs from backend URLs, adding a URL-encoded token
 * when a credential is present.
 */
package com.daltador.service

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

internal data class ServiceConsoleInfo(
    val backendUrls: List<String>,
    val credential: String?
) {
    fun formatMcpEndpoints(): String {
        val token = credential?.trim().orEmpty()
        return backendUrls.joinToString("  ") { url ->
            val base = url.trimEnd('/')
            val withPath = "$base/mcp/"
            if (token.isEmpty()) {
                withPath
            } else {
                "$withPath?token=${URLEncoder.encode(token, StandardCharsets.UTF_8.name())}"
            }
        }
    }
}
