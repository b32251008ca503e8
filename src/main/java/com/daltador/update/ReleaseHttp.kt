/*
 * Holds plain HttpURLConnection GET helpers that try a list of mirror URLs in order and stop at
 * the first that succeeds. getText returns a response body as text, and downloadToFile streams a
 * body into a file while calling a progress callback. Both record one message per failed URL and,
 * if none succeed, throw an IllegalStateException that joins those messages and carries the last
 * error as its cause. An empty list throws at once with no cause.
 */
package com.daltador.update

import com.daltador.service.DownloadProgress
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object ReleaseHttp {
    const val RELEASE_HOST_PROPERTY = "daltador.release.host"

    /** Where version files and downloads come from; the system property points it elsewhere. */
    val releaseHost: String
        get() = System.getProperty(RELEASE_HOST_PROPERTY) ?: "https://assets.updates.example"

    fun getText(urls: List<String>, accept: String): String {
        val errors = mutableListOf<String>()
        var lastError: Throwable? = null
        for (url in urls) {
            try {
                return requestText(url, accept)
            } catch (error: Throwable) {
                errors.add("$url -> ${error.message ?: error.javaClass.simpleName}")
                lastError = error
            }
        }
        throw IllegalStateException("All sources failed: ${errors.joinToString("; ")}", lastError)
    }

    fun downloadToFile(
        urls: List<String>,
        outputFile: File,
        onProgress: (DownloadProgress) -> Unit,
    ) {
        val errors = mutableListOf<String>()
        var lastError: Throwable? = null
        for (url in urls) {
            try {
                // A partial file left by a failed earlier URL is removed before the next URL
                // writes.
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                // Resets the caller's progress to zero bytes of unknown size at the start of each
                // attempt.
                onProgress(DownloadProgress(downloadedBytes = 0L, totalBytes = -1L))
                download(url, outputFile, onProgress)
                return
            } catch (error: Throwable) {
                errors.add("$url -> ${error.message ?: error.javaClass.simpleName}")
                lastError = error
            }
        }
        throw IllegalStateException("All download sources failed: ${errors.joinToString("; ")}", lastError)
    }

    private fun requestText(url: String, accept: String): String {
        val connection = openConnection(url).apply {
            requestMethod = "GET"
            setRequestProperty("Accept", accept)
        }
        try {
            connection.connect()
            ensureSuccess(connection)
            // The whole body is read into memory and decoded as UTF-8, the default charset of
            // Kotlin's bufferedReader.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun download(url: String, outputFile: File, onProgress: (DownloadProgress) -> Unit) {
        val connection = openConnection(url)
        try {
            connection.connect()
            ensureSuccess(connection)
            // -1 marks an unknown content length.
            val total = connection.contentLengthLong.takeIf { it > 0L } ?: -1L
            var downloaded = 0L
            connection.inputStream.use { input ->
                outputFile.outputStream().use { output ->
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) {
                            break
                        }
                        output.write(buffer, 0, read)
                        downloaded += read
                        // Progress is reported after every buffer read, so the callback runs once
                        // per chunk on this thread.
                        onProgress(
                            DownloadProgress(
                                downloadedBytes = downloaded,
                                totalBytes = total,
                            )
                        )
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun openConnection(url: String): HttpURLConnection {
        return (URL(url).openConnection() as HttpURLConnection).apply {
            // Timeouts are in milliseconds: 15 s to connect and 60 s between reads.
            connectTimeout = 15_000
            readTimeout = 60_000
        }
    }

    private fun ensureSuccess(connection: HttpURLConnection) {
        // Reading responseCode can itself throw on a network error; that reaches the per-URL catch
        // in the caller.
        val responseCode = connection.responseCode
        if (responseCode !in 200..299) {
            // The error body is optional: a null stream or a failed read leaves it empty, giving a
            // message of just "HTTP 404".
            val errorBody = runCatching {
                connection.errorStream?.bufferedReader()?.use { it.readText().trim() }
            }.getOrNull().orEmpty()
            throw IllegalStateException(if (errorBody.isBlank()) "HTTP $responseCode" else "HTTP $responseCode: $errorBody")
        }
    }
}
