/*
 * Checks whether a different app release should be offered and downloads its package into an
 * "updates" folder under the app's external files directory. The version lookup and the URL list
 * come from AppUpdateRepository, and the bytes arrive through ReleaseHttp, which reports progress
 * to the caller's callback. A skipped version is kept in AppPrefs, so shouldPromptUpdate reads
 * what markVersionSkipped last wrote.
 */
package com.daltador.update

import android.content.Context
import com.daltador.BuildConfig
import com.daltador.data.AppPrefs
import com.daltador.service.DownloadProgress
import java.io.File

class AppUpdateManager(
    context: Context,
) {
    private val appContext = context.applicationContext
    private val prefs = AppPrefs(appContext)
    fun currentVersion(): String = BuildConfig.VERSION_NAME

    fun fetchLatest(): UpdateInfo = AppUpdateRepository().fetchLatest()

    fun shouldPromptUpdate(updateInfo: UpdateInfo): Boolean {
        // Versions are compared only for inequality, so any latest version that differs from the
        // installed one prompts, unless it equals the skipped one.
        return currentVersion() != updateInfo.version &&
            prefs.skippedAppVersion != updateInfo.version
    }

    fun markVersionSkipped(version: String) {
        prefs.skippedAppVersion = version
    }

    fun downloadApk(updateInfo: UpdateInfo, onProgress: (DownloadProgress) -> Unit): File {
        val baseDir = File(appContext.getExternalFilesDir(null), "updates").apply { mkdirs() }
        val tempFile = fileInside(baseDir, "daltador-${updateInfo.version}.zip")
        val targetFile = fileInside(baseDir, "daltador-${updateInfo.version}.apk")
        // Leftover files from an earlier attempt at the same version are removed so the download
        // and the rename start from nothing.
        if (targetFile.exists()) {
            targetFile.delete()
        }
        if (tempFile.exists()) {
            tempFile.delete()
        }
        downloadFile(
            urls = AppUpdateRepository.buildDownloadUrls(updateInfo.version),
            outputFile = tempFile,
            onProgress = onProgress,
        )
        // Rename may fail across file systems, so fall back to copying.
        if (!tempFile.renameTo(targetFile)) {
            tempFile.copyTo(targetFile, overwrite = true)
            tempFile.delete()
        }
        check(targetFile.exists() && targetFile.length() > 0L) { "Downloaded package is empty" }
        return targetFile
    }

    private fun downloadFile(urls: List<String>, outputFile: File, onProgress: (DownloadProgress) -> Unit) {
        ReleaseHttp.downloadToFile(urls, outputFile, onProgress)
    }

    private fun fileInside(baseDir: File, name: String): File {
        val file = File(baseDir, name)
        // Rejects names that leave baseDir once resolved: version "../x" gives the parent
        // "updates/daltador-..", which fails here with IllegalArgumentException.
        require(file.canonicalFile.parentFile == baseDir.canonicalFile) { "Invalid package file name: $name" }
        return file
    }

}
