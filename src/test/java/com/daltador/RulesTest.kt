/*
 * Checks the pure rules under the app's jobs by calling the helpers directly with fixed inputs and
 * comparing exact outputs. The areas covered are INI validation and the editor merge that keeps
 * auth keys, the directory prefix and install paths, certificate names and generation, console
 * endpoint formatting, environment and address parsing, release fetching with fallback, and shell
 * script results. Because the outputs are compared exactly, a change in blank lines between
 * sections or in key order fails a test. Several helpers take the shared harness context, so the
 * harness start-up wait runs before every test.
 */
package com.daltador

import com.daltador.AppHarness.context
import com.daltador.data.AppPrefs
import com.daltador.runtime.DeviceNetworkAddresses
import com.daltador.runtime.EnvironmentFileParser
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ServiceIniDocument
import com.daltador.security.DaltadorCertificateManager
import com.daltador.security.DeviceCnSanitizer
import com.daltador.service.DownloadProgress
import com.daltador.service.ServiceConsoleInfo
import com.daltador.stubs.ReleaseServer
import com.daltador.update.ReleaseHttp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on, one group a part. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Waits on the harness start-up before each test, because the helpers below read preferences
     * and files through its shared context.
     */
    @Before
    fun startUp() = AppHarness.waitForStartup()

    @Test
    fun iniValidationAuthReadingAndForcedAuth() {
        // A port key with only whitespace after the equals sign counts as missing, just like an
        // absent key.
        assertEquals("The configuration is valid", ServiceIniDocument.validate(context, "[DEFAULT]\nport=1").message)
        assertEquals("[DEFAULT] needs a port", ServiceIniDocument.validate(context, "[DEFAULT]\nport= ").message)
        // A credential of only spaces leaves authentication off. A cert key on its own does not
        // force access authentication.
        assertFalse(ServiceIniDocument.readAuthSettings("[DEFAULT]\nssl-web-credential=  ").enabled)
        assertFalse(ServiceIniDocument.requiresForcedAccessAuthentication("[DEFAULT]\ncert=pem"))
        // Lengths 4 and 33 fail while 5 and 32 pass, which fixes the accepted password range at 5
        // through 32 characters inclusive.
        assertEquals(listOf(false, true, true, false), listOf(4, 5, 32, 33).map { ServiceIniDocument.isValidAuthPassword("x".repeat(it)) })
    }

    @Test
    fun mergeKeepsAuthKeysAndApplyPutsThemLast() {
        // The original has both auth keys, cert and ssl-web-credential, in DEFAULT, plus a second
        // section.
        val original = "[DEFAULT]\nport=1\ncert=pem\nssl-web-credential=pw\nold=x\n\n[keep]\na=b"
        // Converting to editor content and merging back against the original must reproduce it
        // byte for byte, so whatever the editor text leaves out is restored from the original.
        assertEquals(original, ServiceIniDocument.mergeEditorPreservingAuthKeys(ServiceIniDocument.toEditorContent(original), original))
        // A credential typed in the editor is ignored. The original's cert and ssl-web-credential
        // come back after the edited DEFAULT keys, the dropped key old stays gone, a blank line
        // separates sections, and the new section is appended.
        assertEquals(
            "[DEFAULT]\nport=2\nnew=y\ncert=pem\nssl-web-credential=pw\n\n[keep]\na=b\n\n[added]\nc=d",
            ServiceIniDocument.mergeEditorPreservingAuthKeys("[DEFAULT]\nport=2\nnew=y\nssl-web-credential=other\n[added]\nc=d", original),
        )
        // Auth keys are kept only in DEFAULT. The cert under tls comes from the editor, and the
        // cert under gone is dropped when the editor leaves that section empty.
        assertEquals(
            "[DEFAULT]\nport=1\n\n[tls]\ncert=new\n\n[gone]",
            ServiceIniDocument.mergeEditorPreservingAuthKeys("[DEFAULT]\nport=1\n[tls]\ncert=new\n[gone]", "[DEFAULT]\nport=1\n\n[tls]\ncert=old\n\n[gone]\ncert=x"),
        )
        // Enabling auth trims the password, replaces cert, and writes both keys last in DEFAULT,
        // after foo.
        assertEquals(
            "[DEFAULT]\nport=1\nfoo=z\ncert=PEM\nssl-web-credential=secret",
            ServiceIniDocument.applyAuthSettings("[DEFAULT]\nport=1\ncert=old\nfoo=z", true, " secret ", "PEM"),
        )
        // Disabling auth removes cert and writes no credential key.
        assertEquals("[DEFAULT]\nport=1", ServiceIniDocument.applyAuthSettings("[DEFAULT]\nport=1\ncert=old", false, "", ""))
    }

    @Test
    fun directoryPrefixIsKeptWhenValidAndPathsFollowTheLayout() {
        val prefs = AppPrefs(context)
        val prefix = prefs.ensureDirectoryPrefix()
        // While the stored prefix is valid, a second call returns it unchanged.
        assertEquals(prefix, prefs.ensureDirectoryPrefix())
        // Puts a value with a slash and a parent segment straight into the preference file. commit
        // is used instead of apply so the write lands before the next read.
        context.getSharedPreferences("com.daltador.prefs", 0).edit().putString(AppPrefs.KEY_DIRECTORY_PREFIX, "bad/..").commit()
        // The invalid stored value is replaced by one that matches PREFIX_PATTERN.
        assertTrue(AppPrefs.PREFIX_PATTERN.matches(prefs.ensureDirectoryPrefix()))

        // The layouts depend on the identity: SHIZUKU_SHELL roots under /data/local/tmp, while
        // ROOT and SHIZUKU_ROOT root under /data. Each is followed by the prefix.
        assertEquals("/data/a1B2c3/server/bin/launch.sh", NativeServicePaths.launchPath(ExecutionIdentity.SHIZUKU_ROOT, "a1B2c3"))
        assertEquals("/data/local/tmp/a1B2c3/usr/.local/properties", NativeServicePaths.configPath(ExecutionIdentity.SHIZUKU_SHELL, "a1B2c3"))
        assertEquals("/data/a1B2c3/usr/.local/run/environment", NativeServicePaths.environmentPath(ExecutionIdentity.ROOT, "a1B2c3"))
        assertEquals("/data/a1B2c3/usr/lamda.pid", NativeServicePaths.pidPath(ExecutionIdentity.ROOT, "a1B2c3"))
        // A prefix with a parent segment is refused with IllegalArgumentException instead of
        // producing a path.
        assertThrows(IllegalArgumentException::class.java) { NativeServicePaths.logPath(ExecutionIdentity.ROOT, "../etc") }
    }

    @Test
    fun deviceCommonNameIsSanitizedJoinedAndLimited() {
        // Parts are trimmed and the space in Pixel 7 becomes an underscore. Dots and hyphens are
        // kept, and the trailing slash leaves no doubled underscore before the serial.
        assertEquals("Google_Pixel_7_SER-1.2", DeviceCnSanitizer.fromDeviceParts(" Google ", "Pixel 7/", "SER-1.2"))
        // A serial of unknown or all zeros is left out, which leaves maker and model.
        assertEquals("acme_x", DeviceCnSanitizer.fromDeviceParts("acme", "x", "unknown"))
        assertEquals("acme_x", DeviceCnSanitizer.fromDeviceParts("acme", "x", "0000"))
        // When no usable characters remain the name falls back to DALTADOR. The serial may be null
        // or omitted.
        assertEquals("DALTADOR", DeviceCnSanitizer.fromDeviceParts("  ", "@@", null))
        // The joined name is cut to 63 characters, so a 63-character first part leaves no room for
        // the underscore and the model.
        assertEquals("a".repeat(63), DeviceCnSanitizer.fromDeviceParts("a".repeat(63), "b"))
    }

    @Test
    fun certificatesAreMadeOnceAndTheClientRenewsWhenTheNameChanges() {
        val first = DaltadorCertificateManager.ensureGenerated(context)
        val again = DaltadorCertificateManager.ensureGenerated(context)
        // Generation happens once, and a second call returns an equal result.
        assertEquals(first, again)
        // The credential is 22 characters, and readStoredCredential reads the same value back.
        assertEquals(22, first.credential.length)
        assertEquals(first.credential, DaltadorCertificateManager.readStoredCredential(context))

        // Changing client.cn in the certificate directory makes the next call renew the client.
        // The root certificate text stays the same, but the credential changes.
        File(first.directory, "client.cn").writeText("another device")
        val renewed = DaltadorCertificateManager.ensureGenerated(context)
        assertEquals(first.rootCert.readText(), renewed.rootCert.readText())
        assertNotEquals(first.credential, renewed.credential)
    }

    @Test
    fun consoleEndpointsEnvironmentFileAndAddresses() {
        // Each endpoint gets /mcp/ with a single slash whether or not the base ends in one. The
        // credential is trimmed and form-encoded, so a space becomes a plus and an ampersand
        // becomes %26. Endpoints are joined by two spaces.
        assertEquals(
            "https://10.0.0.2:7/mcp/?token=a+b%26c  https://127.0.0.1:7/mcp/?token=a+b%26c",
            ServiceConsoleInfo(listOf("https://10.0.0.2:7/", "https://127.0.0.1:7"), " a b&c ").formatMcpEndpoints(),
        )
        // A blank credential adds no token query.
        assertEquals("http://h:1/mcp/", ServiceConsoleInfo(listOf("http://h:1"), " ").formatMcpEndpoints())
        // Comment lines, blank lines and lines without an equals sign are skipped. Keys and values
        // are trimmed, a later key wins, and only the first equals sign splits, so a=b survives as
        // the value.
        assertEquals(
            mapOf("PORT" to "2", "CREDENTIAL" to "a=b"),
            EnvironmentFileParser.parse("# comment\nPORT=1\n\nnoise\n PORT = 2 \nCREDENTIAL=a=b"),
        )
        // Addresses are trimmed, while the IPv6 address and the one with an octet over 255 are
        // dropped. Duplicates collapse, loopback goes in the second list, and the rest keep input
        // order in the first.
        assertEquals(
            listOf("192.168.1.5", "10.0.0.1") to listOf("127.0.0.1"),
            DeviceNetworkAddresses.parseAddressLines(sequenceOf("192.168.1.5", " 127.0.0.1", "fe80::1", "300.1.1.1", "10.0.0.1", "192.168.1.5")),
        )
    }

    /**
     * use closes the release server, which offers 2.0.0, when the test ends, even if it fails.
     */
    @Test
    fun releaseHttpFallsBackToTheNextSourceAndReportsHttpErrors() = ReleaseServer("2.0.0").use { server ->
        val missing = "${server.url}/missing.json"
        // The first source answers 404, so getText moves to the second source and returns its
        // body.
        assertTrue(ReleaseHttp.getText(listOf(missing, "${server.url}/release/latest/version.json"), "application/json").contains("2.0.0"))
        // When every source fails, it throws IllegalStateException naming each source with its
        // HTTP status.
        val error = assertThrows(IllegalStateException::class.java) { ReleaseHttp.getText(listOf(missing), "application/json") }
        assertEquals("All sources failed: $missing -> HTTP 404", error.message)

        val progress = mutableListOf<DownloadProgress>()
        val file = File.createTempFile("download", ".zip")
        // The download also skips past the 404, writes the second source's body to the file, and
        // reports progress that ends at 100 percent.
        ReleaseHttp.downloadToFile(listOf(missing, "${server.url}/app/1.3.zip"), file) { progress += it }
        assertEquals("package 1.3", file.readText())
        assertEquals(100, progress.last().percent)
        // A negative second argument gives 0 percent.
        assertEquals(0, DownloadProgress(5, -1).percent)
    }

    @Test
    fun shellScriptsReportOutputAndExitCode() {
        // The script writes to both stdout and stderr and exits with 3. The output holds both
        // streams in order, and success is false for the non-zero exit.
        val result = RootAccess.runShellScript("sh", "echo out; echo err >&2; exit 3")
        assertEquals(Triple(false, 3, "out\nerr\n"), Triple(result.success, result.exitCode, result.output))
        // A shell that cannot be started reports exit code -1.
        assertEquals(-1, RootAccess.runShellScript("/no/such/shell", "true").exitCode)
    }
}
