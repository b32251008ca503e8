/*
 * Finds the latest app version and changelog, first from a JSON file on the release host and then
 * from the GitHub latest-release API, and builds the two download URLs for a version. Both lookups
 * go through ReleaseHttp.getText and yield an UpdateInfo.
 */
package com.daltador.update

import org.json.JSONObject

class AppUpdateRepository {

    fun fetchLatest(): UpdateInfo {
        // Falls back to the GitHub release API when the CDN lookup fails.
        return runCatching {
            // Any failure here, including a missing "version" key, sends control to the GitHub
            // lookup; a failure there is thrown to the caller.
            parseCdnVersion(ReleaseHttp.getText(listOf(APP_VERSION_URL), "application/json"))
        }.getOrElse {
            fetchLatestFromGithub()
        }
    }

    private fun fetchLatestFromGithub(): UpdateInfo {
        val json = JSONObject(ReleaseHttp.getText(listOf(getGithubLatestReleaseApiUrl()), "application/vnd.github+json"))
        val tagName = json.getString("tag_name")
        // A tag "v2.3" yields "2.3"; a tag without the prefix is kept as is.
        val version = tagName.removePrefix(GITHUB_TAG_PREFIX)
        val changelog = json.optString("body").ifBlank { null }
        return UpdateInfo(version = version, changelog = changelog)
    }

    private fun parseCdnVersion(body: String): UpdateInfo {
        val json = JSONObject(body)
        val version = json.getString("version")
        val changelog = json.optString("changelog").ifBlank { null }
        return UpdateInfo(version = version, changelog = changelog)
    }

    companion object {
        /**
         * This is a getter, so the host property is read again on each access.
         */
        val APP_VERSION_URL get() = "${ReleaseHttp.releaseHost}/app/version.json"
        private const val GITHUB_API_BASE_URL = "https://api.github.com/repos"
        private const val GITHUB_RELEASE_BASE_URL = "https://github.com"
        private const val GITHUB_TAG_PREFIX = "v"
        const val GITHUB_OWNER = "example-org"
        const val GITHUB_REPO = "app"
        private fun getGithubRepositoryPath(): String {
            return "$GITHUB_OWNER/$GITHUB_REPO"
        }
        private fun getGithubLatestReleaseApiUrl(): String {
            return "$GITHUB_API_BASE_URL/${getGithubRepositoryPath()}/releases/latest"
        }

        /**
         * The host URL comes first, so ReleaseHttp tries it before GitHub; for "2.3" the URLs end
         * in "/app/2.3.zip" and "/releases/download/v2.3/daltador.apk".
         */
        fun buildDownloadUrls(version: String): List<String> {
            val assetName = "$version.zip"
            val tagName = "$GITHUB_TAG_PREFIX$version"
            return listOf(
                "${ReleaseHttp.releaseHost}/app/$assetName",
                "$GITHUB_RELEASE_BASE_URL/${getGithubRepositoryPath()}/releases/download/$tagName/daltador.apk",
            )
        }
    }
}
