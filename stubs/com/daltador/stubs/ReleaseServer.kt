package com.daltador.stubs

import com.daltador.update.ReleaseHttp
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files

/**
 * Stand-in for the release server, not the real one: a static file server on 127.0.0.1 (a free
 * port) over a folder it fills at start: release/latest/version.json and release/<version>/ with the
 * service tarball for each ABI (built from the native-service stand-in in stubs/service), and
 * app/version.json and app/<version>.zip (a small file standing for the APK). It points the app at
 * itself through the release-host system property until it is closed.
 */
class ReleaseServer(serviceVersion: String = "1.0.0", appVersion: String = "1.3") : Closeable {
    val folder: File = Files.createTempDirectory("release-server").toFile()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        write("release/latest/version.json", """{"version": "$serviceVersion", "changelog": "Service $serviceVersion"}""")
        write("app/version.json", """{"version": "$appVersion", "changelog": "App $appVersion"}""")
        write("app/$appVersion.zip", "package $appVersion")
        for (abi in listOf("arm64-v8a", "armeabi-v7a", "x86", "x86_64")) {
            val tarball = File(folder, "release/$serviceVersion/lamda-server-$abi.tar.gz")
            tarball.parentFile.mkdirs()
            val tar = ProcessBuilder("tar", "-czf", tarball.path, "-C", File("stubs/service").absolutePath, "server")
                .inheritIO().start()
            check(tar.waitFor() == 0) { "tar failed" }
        }
        server.createContext("/") { exchange ->
            val file = File(folder, exchange.requestURI.path.removePrefix("/"))
            exchange.use {
                if (file.isFile && file.canonicalPath.startsWith(folder.canonicalPath)) {
                    exchange.sendResponseHeaders(200, file.length())
                    file.inputStream().use { input -> input.copyTo(exchange.responseBody) }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                }
            }
        }
        server.start()
        System.setProperty(ReleaseHttp.RELEASE_HOST_PROPERTY, url)
    }

    private fun write(path: String, text: String) =
        File(folder, path).apply { parentFile.mkdirs() }.writeText(text)

    override fun close() {
        server.stop(0)
        System.clearProperty(ReleaseHttp.RELEASE_HOST_PROPERTY)
        folder.deleteRecursively()
    }
}
