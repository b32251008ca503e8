/*
 * Download byte counts; percent is zero when the total is zero or negative.
 */
package com.daltador.service

data class DownloadProgress(val downloadedBytes: Long, val totalBytes: Long) {
  val percent: Int
    get() = if (totalBytes <= 0L) 0 else (downloadedBytes * 100 / totalBytes).toInt()
}
