/*
 * Runs a native background service on the device through whichever privileged shell is available:
 * root first, then Shizuku, otherwise none. Nearly every operation follows the same path. It
 * resolves the identity, reads the directory prefix from preferences and asks NativeServicePaths
 * for the paths that fit that identity. It then builds a short sh script, runs it through execute,
 * and turns the script's echoed markers and success flag into an ActionResult or status object.
 * Preferences carry state between calls: the installed and skipped versions, the last INI text and
 * the auto-start flag. Liveness checks read a pid file and look for 'lamda' in that process's
 * /proc cmdline or comm.
 */
package com.daltador.service

import android.content.Context
import android.util.Base64
import com.daltador.R
import com.daltador.data.AppPrefs
import com.daltador.runtime.CommandResult
import com.daltador.runtime.DeviceNetworkAddresses
import com.daltador.runtime.EnvironmentFileParser
import com.daltador.runtime.ExecutionIdentity
import com.daltador.runtime.NativeServicePaths
import com.daltador.runtime.RootAccess
import com.daltador.runtime.ServiceIniDocument
import com.daltador.runtime.ShizukuAccess
import com.daltador.security.DaltadorCertificateManager
import com.daltador.update.ReleaseHttp
import com.daltador.update.UpdateInfo
import com.daltador.update.UpdateRepository
import java.io.File
import java.security.MessageDigest

class NativeServiceManager(context: Context) {
    /**
     * Only the application context is kept, so this object does not hold on to whichever context
     * the caller passed in.
     */
    private val appContext = context.applicationContext
    private val prefs = AppPrefs(appContext)

    /**
     * The reader gets function references instead of values, so it resolves the prefix and the
     * identity again each time it uses them.
     */
    internal val serviceLogReader = ServiceLogReader(appContext, ::directoryPrefix, ::resolveIdentity)

    companion object {
        // This is the number of one-second polls in the start wait loop, so the wall time is about
        // this many seconds plus the time each check takes.
        private const val startupTimeoutSeconds = 60
        private const val shutdownTimeoutSeconds = 60
    }

    internal fun directoryPrefix(): String = prefs.ensureDirectoryPrefix()

    /**
     * The order decides the result: root wins even when Shizuku also works. Under Shizuku,
     * refreshShellProbe is called on every resolution before isRootShell is read. Every public
     * action calls this method again, so the identity can differ between two calls.
     */
    fun resolveIdentity(): ExecutionIdentity {
        if (RootAccess.isAvailable()) return ExecutionIdentity.ROOT
        if (ShizukuAccess.canUseShell()) {
            ShizukuAccess.refreshShellProbe()
            return if (ShizukuAccess.isRootShell()) ExecutionIdentity.SHIZUKU_ROOT
            else ExecutionIdentity.SHIZUKU_SHELL
        }
        return ExecutionIdentity.NONE
    }

    fun buildEnvironmentSummary(): EnvironmentSummary {
        // The identity is resolved once and the same value is passed to every path lookup, so the
        // reported paths all belong to one identity. The installed version comes from preferences
        // and is not checked on the device.
        val identity = resolveIdentity()
        val directory = directoryPrefix()
        return EnvironmentSummary(
            identity = identity,
            installRoot = NativeServicePaths.installRoot(identity, directory),
            launchPath = NativeServicePaths.launchPath(identity, directory),
            configPath = NativeServicePaths.configPath(identity, directory),
            abi = NativeServicePaths.currentAbi,
            installedVersion = prefs.installedVersion,
        )
    }

    internal fun buildAccessSummary(): AccessSummary {
        // Unlike resolveIdentity, this reports root and Shizuku separately and does not pick one
        // of them.
        return AccessSummary(
            rootAvailable = RootAccess.isAvailable(),
            shizukuState = resolveShizukuAccessState(),
        )
    }

    private fun resolveShizukuAccessState(): ShizukuAccessState {
        // Permission is only queried once the binder is ready, so a missing binder always reports
        // NOT_CONNECTED.
        if (!ShizukuAccess.isBinderReady()) return ShizukuAccessState.NOT_CONNECTED
        if (!ShizukuAccess.hasPermission()) return ShizukuAccessState.UNAUTHORIZED
        return ShizukuAccessState.READY
    }

    internal fun queryServiceRuntime(): ServiceRuntimeStatus {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            // With no identity, nothing is run and the state is UNAVAILABLE.
            return ServiceRuntimeStatus(ServiceRuntimeState.UNAVAILABLE)
        }

        val directory = directoryPrefix()
        val pidPath = NativeServicePaths.pidPath(identity, directory)
        // The exit codes are 3 when there is no pid file or it is empty, 0 when the process
        // matches, and 4 when the pid exists but belongs to something else. The Kotlin side reads
        // only the echoed text.
        val script = buildString {
            appendLine("pid_file='$pidPath'")
            appendLine("if [ ! -f \"\$pid_file\" ]; then")
            appendLine("  echo 'stopped'")
            appendLine("  exit 3")
            appendLine("fi")
            appendLine("pid=\$(tr -d '[:space:]' < \"\$pid_file\" 2>/dev/null)")
            appendLine("if [ -z \"\$pid\" ]; then")
            appendLine("  echo 'stopped'")
            appendLine("  exit 3")
            appendLine("fi")
            // NUL separators in cmdline become spaces so grep sees the arguments as text. comm is
            // checked as well in case cmdline is empty or unreadable.
            appendLine("cmdline=\$(tr '\\000' ' ' < \"/proc/\$pid/cmdline\" 2>/dev/null)")
            appendLine("comm=\$(cat \"/proc/\$pid/comm\" 2>/dev/null)")
            // The pid counts as running only if 'lamda' appears in cmdline or comm, ignoring case.
            // A reused pid held by an unrelated process therefore reads as stopped.
            appendLine("if printf '%s\\n%s\\n' \"\$cmdline\" \"\$comm\" | grep -qi 'lamda'; then")
            appendLine("  echo \"running:\$pid\"")
            appendLine("  exit 0")
            appendLine("fi")
            appendLine("echo \"stopped:\$pid\"")
            appendLine("exit 4")
        }

        val result = execute(identity, script)
        val output = result.output.trim()
        // The case is chosen from the output text. For example, "running:812" gives RUNNING with
        // pid "812". "stopped:812" gives STOPPED with pid "812". A bare "stopped" gives STOPPED
        // with a null pid, because substringAfter returns "" and takeIf drops it. Blank output
        // gives UNKNOWN with the probe-failed text.
        return when {
            "running:" in output -> ServiceRuntimeStatus(
                state = ServiceRuntimeState.RUNNING,
                pid = output.substringAfter("running:").lineSequence().firstOrNull()?.trim()?.takeIf { it.isNotBlank() },
                detail = output,
            )

            "stopped" in output -> ServiceRuntimeStatus(
                state = ServiceRuntimeState.STOPPED,
                pid = output.substringAfter("stopped:", "").lineSequence().firstOrNull()?.trim()?.takeIf { it.isNotBlank() },
                detail = output,
            )

            else -> ServiceRuntimeStatus(ServiceRuntimeState.UNKNOWN, detail = output.ifBlank { appContext.getString(R.string.runtime_probe_failed) })
        }
    }

    /**
     * Returns null when there is no identity, the script fails, the environment file is missing or
     * blank, PORT is empty, or no local address is found.
     */
    internal fun loadServiceConsoleInfo(): ServiceConsoleInfo? {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return null

        val directory = directoryPrefix()
        val envPath = NativeServicePaths.environmentPath(identity, directory)
        val script = buildString {
            appendLine("if [ -f '$envPath' ]; then")
            appendLine("  cat '$envPath'")
            appendLine("else")
            appendLine("  echo '__DALTADOR_ENVIRONMENT_MISSING__'")
            appendLine("fi")
        }
        val result = execute(identity, script)
        val output = result.output.trim()
        if (!result.success || output.isBlank() || output.contains("__DALTADOR_ENVIRONMENT_MISSING__")) {
            return null
        }

        val environment = EnvironmentFileParser.parse(output)
        val port = environment["PORT"]?.trim().orEmpty()
        if (port.isEmpty()) return null

        val credential = environment["CREDENTIAL"]?.trim().orEmpty()
        // A non-empty CREDENTIAL switches the scheme to https and is also returned. Otherwise the
        // credential is null and plain http is used.
        val scheme = if (credential.isNotEmpty()) "https" else "http"
        val addresses = resolveLocalIPv4Addresses(identity)
        val combined = (addresses.first + addresses.second).distinct()
        if (combined.isEmpty()) return null
        val urls = combined.map { ip -> "$scheme://$ip:$port" }
        return ServiceConsoleInfo(
            backendUrls = urls,
            credential = credential.ifEmpty { null },
        )
    }

    // Falls back to shell tools when the interface lookup finds no addresses.
    private fun resolveLocalIPv4Addresses(identity: ExecutionIdentity): Pair<List<String>, List<String>> {
        val fromInterfaces = DeviceNetworkAddresses.localIPv4Addresses(appContext)
        // The interface result is used if either list has an entry.
        if (fromInterfaces.first.isNotEmpty() || fromInterfaces.second.isNotEmpty()) {
            return fromInterfaces
        }
        return resolveLocalIPv4AddressesViaShell(identity)
    }

    private fun resolveLocalIPv4AddressesViaShell(identity: ExecutionIdentity): Pair<List<String>, List<String>> {
        // Prefers ip, then ifconfig. If neither exists, it prints an empty line, which leads to
        // two empty lists.
        val script = buildString {
            appendLine("if command -v ip >/dev/null 2>&1; then")
            appendLine("  ip -4 -o addr show 2>/dev/null | awk '{print \$4}' | cut -d/ -f1")
            appendLine("elif command -v ifconfig >/dev/null 2>&1; then")
            appendLine("  ifconfig 2>/dev/null | awk '/inet / {print \$2}' | sed 's/addr://'")
            appendLine("else")
            appendLine("  echo ''")
            appendLine("fi")
        }
        val result = execute(identity, script)
        if (!result.success || result.output.isBlank()) {
            return emptyList<String>() to emptyList()
        }
        return DeviceNetworkAddresses.parseAddressLines(result.output.lineSequence())
    }

    fun startService(): ActionResult {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }
        // The launch script puts the service in the background and returns at once. Success here
        // means the shell ran the script, not that the service came up.
        val script = buildStartLaunchScript(identity, waitForRunning = false)
        val result = execute(identity, script)
        return ActionResult.from(result, appContext.getString(R.string.action_service_started), appContext.getString(R.string.action_service_start_failed))
    }

    fun startServiceAndWait(): ActionResult {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }
        val result = execute(identity, buildStartLaunchScript(identity, waitForRunning = true))
        // Any non-success result, whether from the wait loop's exit 5 or an earlier step, gets the
        // timed-out message. The raw output is kept as the detail.
        return if (result.success) {
            ActionResult(true, appContext.getString(R.string.action_service_started), result.output)
        } else {
            ActionResult(false, appContext.getString(R.string.action_service_start_timed_out), result.output)
        }
    }

    fun needsServiceInstall(): Boolean {
        val installed = prefs.installedVersion
        // Returns true when no version is recorded, when no identity is available, or when the
        // launch file is not found or the probe fails.
        if (installed.isNullOrBlank()) return true
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return true
        val directory = directoryPrefix()
        val result = execute(identity, "if [ -f '${NativeServicePaths.launchPath(identity, directory)}' ]; then echo 'installed'; else echo 'missing'; fi")
        return !(result.success && result.output.contains("installed"))
    }

    fun stopService(): ActionResult {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }

        val directory = directoryPrefix()
        val pidPath = NativeServicePaths.pidPath(identity, directory)
        val script = buildString {
            appendLine("pid_file='$pidPath'")
            appendLine("if [ ! -f \"\$pid_file\" ]; then")
            appendLine("  echo 'already_stopped'")
            appendLine("  exit 0")
            appendLine("fi")
            appendLine("pid=\$(tr -d '[:space:]' < \"\$pid_file\" 2>/dev/null)")
            appendLine("if [ -z \"\$pid\" ]; then")
            appendLine("  echo 'already_stopped'")
            appendLine("  exit 0")
            appendLine("fi")
            appendLine("cmdline=\$(tr '\\000' ' ' < \"/proc/\$pid/cmdline\" 2>/dev/null)")
            appendLine("comm=\$(cat \"/proc/\$pid/comm\" 2>/dev/null)")
            // A live pid that is not the service is reported as already stopped, so an unrelated
            // process is never signalled.
            appendLine("if ! printf '%s\\n%s\\n' \"\$cmdline\" \"\$comm\" | grep -qi 'lamda'; then")
            appendLine("  echo 'already_stopped'")
            appendLine("  exit 0")
            appendLine("fi")
            // SIGUSR2 is the stop request sent to the service. If kill fails, the script exits 6
            // and echoes signal_failed.
            appendLine("kill -SIGUSR2 \"\$pid\" 2>/dev/null || { echo 'signal_failed'; exit 6; }")
            appendLine("count=0")
            // Checks at most shutdownTimeoutSeconds times, one second apart. The process counts as
            // gone when cmdline and comm are both empty, or when the pid now belongs to something
            // other than the service.
            appendLine("while [ \"\$count\" -lt $shutdownTimeoutSeconds ]; do")
            appendLine("  cmdline=\$(tr '\\000' ' ' < \"/proc/\$pid/cmdline\" 2>/dev/null)")
            appendLine("  comm=\$(cat \"/proc/\$pid/comm\" 2>/dev/null)")
            appendLine("  if [ -z \"\$cmdline\" ] && [ -z \"\$comm\" ]; then")
            appendLine("    echo 'stopped'")
            appendLine("    exit 0")
            appendLine("  fi")
            appendLine("  if ! printf '%s\\n%s\\n' \"\$cmdline\" \"\$comm\" | grep -qi 'lamda'; then")
            appendLine("    echo 'stopped'")
            appendLine("    exit 0")
            appendLine("  fi")
            appendLine("  sleep 1")
            appendLine("  count=\$((count + 1))")
            appendLine("done")
            appendLine("echo 'timeout'")
            appendLine("exit 7")
        }
        val result = execute(identity, script)
        // already_stopped must be tested before plain success, because both paths exit 0. Any
        // other failure without signal_failed, including exit 7, gets the timed-out message.
        return when {
            result.success && "already_stopped" in result.output -> ActionResult(true, appContext.getString(R.string.action_service_already_stopped), result.output)
            result.success -> ActionResult(true, appContext.getString(R.string.action_service_stopped), result.output)
            "signal_failed" in result.output -> ActionResult(false, appContext.getString(R.string.action_service_stop_signal_failed), result.output)
            else -> ActionResult(false, appContext.getString(R.string.action_service_stop_timed_out), result.output)
        }
    }

    fun applyIni(content: String): ActionResult {
        // Validation runs first, so invalid content is rejected before any device access.
        val validation = ServiceIniDocument.validate(appContext, content)
        if (!validation.isValid) {
            return ActionResult.failure(validation.message)
        }
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }

        val directory = directoryPrefix()
        val configDir = NativeServicePaths.configDir(identity, directory)
        val configPath = NativeServicePaths.configPath(identity, directory)
        val script = buildString {
            appendLine("mkdir -p '$configDir'")
            // The quoted heredoc delimiter stops the shell from expanding $ or backticks, so the
            // INI text is written as given after trimming.
            appendLine("cat > '$configPath' <<'DEVICEFARM_EOF'")
            appendLine(content.trim())
            appendLine("DEVICEFARM_EOF")
        }
        val result = execute(identity, script)
        if (result.success) {
            // The template is saved only after the write succeeds, and the untrimmed content is
            // what gets stored.
            prefs.iniTemplate = content
        }
        return ActionResult.from(result, appContext.getString(R.string.action_ini_written), appContext.getString(R.string.action_ini_write_failed))
    }

    fun applyIniAndRestart(content: String): ActionResult {
        val applied = applyIni(content)
        if (!applied.success) return applied

        // Goes on to start when the stop succeeded. Otherwise it returns the stop result, unless
        // that result's message is the already-stopped text.
        val stopped = stopService()
        if (!stopped.success && stopped.message != appContext.getString(R.string.action_service_already_stopped)) {
            return stopped
        }
        return startServiceAndWait()
    }

    /**
     * A new repository is created on every call.
     */
    fun fetchLatestUpdate(): UpdateInfo = UpdateRepository().fetchLatest()

    fun shouldForceInstall(): Boolean = prefs.installedVersion.isNullOrBlank()

    fun shouldPromptUpdate(updateInfo: UpdateInfo): Boolean {
        val installed = prefs.installedVersion
        // Prompts only when some version is installed, the latest differs from it and the latest
        // was not skipped. For example, installed "1.0" with latest "1.1" prompts, unless "1.1" is
        // the skipped version. Versions are compared by string inequality, so any differing
        // version counts.
        return installed != null && installed != updateInfo.version && prefs.skippedVersion != updateInfo.version
    }

    fun markVersionSkipped(version: String) {
        prefs.skippedVersion = version
    }

    fun installOrUpdate(updateInfo: UpdateInfo, onProgress: (DownloadProgress) -> Unit): ActionResult {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }

        val directory = directoryPrefix()
        val installRoot = NativeServicePaths.installRoot(identity, directory)
        val serverRoot = NativeServicePaths.serverRoot(identity, directory)
        // The download first goes to the app cache and is hashed there. It is then copied into
        // shared storage, where the privileged shell picks it up, and the cache copy is deleted.
        val archiveFile = sharedArchiveFile(updateInfo)
        val downloadFile = File(appContext.cacheDir, archiveFile.name)
        downloadFile.parentFile?.mkdirs()

        // Nothing in this method catches errors from the download, so they reach the caller before
        // any shell script runs.
        downloadArchive(updateInfo, downloadFile, onProgress)

        val checksum = sha256Hex(downloadFile)
        archiveFile.parentFile?.mkdirs()
        downloadFile.copyTo(archiveFile, overwrite = true)
        downloadFile.delete()
        val stagedArchive = "$installRoot/${archiveFile.name}"

        val extractScript = buildString {
            append("mkdir -p '$installRoot'")
            append(" && ")
            append("cp '${archiveFile.absolutePath}' '$stagedArchive'")
            append(" && ")
            append("rm -f '${archiveFile.absolutePath}'")
            append(" && ")
            // The staged copy's sha256sum must equal the hash taken from the downloaded file. If
            // it does not, the && chain stops before the old server directory is removed.
            append("[ \"\$(sha256sum '$stagedArchive' | cut -d' ' -f1)\" = '$checksum' ]")
            append(" && ")
            append("rm -rf '$serverRoot'")
            append(" && ")
            append("tar -xzf '$stagedArchive' -C '$installRoot'")
            // These commands run whatever the chain's outcome. They keep its exit status, delete
            // the staged archive, and exit with that status so a failure still reaches
            // CommandResult.
            append("; status=\$?; rm -f '$stagedArchive'; exit \$status")
        }
        val result = execute(identity, extractScript)
        return if (result.success) {
            // The version is recorded and the skip is cleared only after extraction succeeds.
            prefs.installedVersion = updateInfo.version
            prefs.skippedVersion = null
            ActionResult(true, appContext.getString(R.string.action_installed_version, updateInfo.version), result.output)
        } else {
            ActionResult(false, appContext.getString(R.string.action_install_failed), result.output)
        }
    }

    fun autoStartIfEnabled() {
        if (!prefs.autoStartEnabled) return
        // Uses the start that does not wait, and drops its result.
        startService()
    }

    fun uninstallService(): ActionResult {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) {
            return ActionResult.failure(appContext.getString(R.string.no_execution_identity))
        }
        val directory = directoryPrefix()
        // Removes the whole install root. On success the version is cleared, so shouldForceInstall
        // and needsServiceInstall then return true.
        val result = execute(identity, "rm -rf '${NativeServicePaths.installRoot(identity, directory)}'")
        return if (result.success) {
            prefs.installedVersion = null
            prefs.skippedVersion = null
            ActionResult(true, appContext.getString(R.string.action_service_removed), result.output)
        } else {
            ActionResult(false, appContext.getString(R.string.action_uninstall_failed), result.output)
        }
    }

    fun loadIniFromDevice(): String {
        val identity = resolveIdentity()
        if (identity == ExecutionIdentity.NONE) return prefs.iniTemplate

        val directory = directoryPrefix()
        val configPath = NativeServicePaths.configPath(identity, directory)
        val script = buildString {
            appendLine("if [ -f '$configPath' ]; then")
            appendLine("  cat '$configPath'")
            appendLine("else")
            appendLine("  echo '__DEVICEFARM_CONFIG_MISSING__'")
            appendLine("fi")
        }
        val result = execute(identity, script)
        val content = result.output.trim()
        // The device copy wins and is cached in preferences. A missing file, blank output or no
        // identity falls back to the stored template.
        if (content.isNotBlank() && content != "__DEVICEFARM_CONFIG_MISSING__") {
            prefs.iniTemplate = content
            return content
        }
        return prefs.iniTemplate
    }

    fun defaultAccessCredential(): String = DaltadorCertificateManager.defaultSslWebCredential(appContext)

    fun clientPemBase64OneLine(): String {
        // The PEM text is encoded as US-ASCII bytes, and NO_WRAP keeps the Base64 output on a
        // single line.
        val pemBytes = DaltadorCertificateManager.readClientPemText(appContext).toByteArray(Charsets.US_ASCII)
        return Base64.encodeToString(pemBytes, Base64.NO_WRAP)
    }

    fun localIniTemplate(): String = prefs.iniTemplate

    fun setAutoStart(enabled: Boolean) {
        prefs.autoStartEnabled = enabled
    }

    fun isAutoStartEnabled(): Boolean = prefs.autoStartEnabled

    private fun buildStartLaunchScript(identity: ExecutionIdentity, waitForRunning: Boolean): String {
        val directory = directoryPrefix()
        val installRoot = NativeServicePaths.installRoot(identity, directory)
        val usrRoot = NativeServicePaths.usrRoot(identity, directory)
        val configDir = NativeServicePaths.configDir(identity, directory)
        val launchPath = NativeServicePaths.launchPath(identity, directory)
        val pidPath = NativeServicePaths.pidPath(identity, directory)
        val logPath = NativeServicePaths.logPath(identity, directory)
        return buildString {
            // The whole && chain ends in &, so it runs in a background subshell that exec then
            // replaces with the launcher. USRDIR is exported for the launcher. Its stdout and
            // stderr are discarded, and logging goes to --logfile.
            append("mkdir -p '$installRoot' '$usrRoot' '$configDir' && ")
            append("export USRDIR='$usrRoot' && ")
            append("exec sh '$launchPath' --logfile='$logPath' >/dev/null 2>&1 &")
            // In wait mode, a poll loop follows the launch on a new line. It reads the pid file
            // once per second and succeeds with "running:<pid>" when that process matches.
            // Otherwise it ends with exit 5.
            if (waitForRunning) {
                appendLine()
                appendLine("count=0")
                appendLine("while [ \"\$count\" -lt $startupTimeoutSeconds ]; do")
                appendLine("  if [ -f '$pidPath' ]; then")
                appendLine("    pid=\$(tr -d '[:space:]' < '$pidPath' 2>/dev/null)")
                appendLine("    if [ -n \"\$pid\" ]; then")
                appendLine("      cmdline=\$(tr '\\000' ' ' < \"/proc/\$pid/cmdline\" 2>/dev/null)")
                appendLine("      comm=\$(cat \"/proc/\$pid/comm\" 2>/dev/null)")
                appendLine("      if printf '%s\\n%s\\n' \"\$cmdline\" \"\$comm\" | grep -qi 'lamda'; then")
                appendLine("        echo \"running:\$pid\"")
                appendLine("        exit 0")
                appendLine("      fi")
                appendLine("    fi")
                appendLine("  fi")
                appendLine("  sleep 1")
                appendLine("  count=\$((count + 1))")
                appendLine("done")
                appendLine("echo 'timeout'")
                appendLine("exit 5")
            }
        }
    }

    private fun execute(identity: ExecutionIdentity, script: String): CommandResult {
        // Both Shizuku identities go through ShizukuAccess. NONE returns a failed result with exit
        // code -1 and runs nothing.
        return when (identity) {
            ExecutionIdentity.ROOT -> RootAccess.runScript(script)
            ExecutionIdentity.SHIZUKU_ROOT, ExecutionIdentity.SHIZUKU_SHELL -> ShizukuAccess.runScript(script)
            ExecutionIdentity.NONE -> CommandResult(false, -1, "No execution identity")
        }
    }

    private fun downloadArchive(updateInfo: UpdateInfo, outputFile: File, onProgress: (DownloadProgress) -> Unit) {
        val urls = UpdateRepository.buildDownloadUrls(updateInfo.version, NativeServicePaths.currentAbi)
        ReleaseHttp.downloadToFile(urls, outputFile, onProgress)
    }

    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The file is read in 8 KB chunks, so it is never held in memory as a whole.
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters. That matches the first
        // field of sha256sum, so the string comparison in the extract script works.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun sharedArchiveFile(updateInfo: UpdateInfo): File {
        // The name joins the version and the ABI. For example, version "1.2" on arm64-v8a gives
        // server-1.2-arm64-v8a.tar.gz.
        return File("/sdcard/Download/server-${updateInfo.version}-${NativeServicePaths.currentAbi}.tar.gz")
    }
}
