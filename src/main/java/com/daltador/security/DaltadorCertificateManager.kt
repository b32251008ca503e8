/*
 * Keeps a private RSA certificate authority and a per-device client certificate in the app's files
 * directory, and derives a short credential string from the client private key. ensureGenerated
 * drives the work: it clears stale files, creates the root key and self-signed root certificate
 * when either is missing, and reissues client.pem when the stored common name differs from the
 * device's current one. The client bundle is PEM text holding the client private key, the client
 * certificate signed by the root, and the root certificate. The credential read paths run
 * ensureGenerated first and then recompute the credential from the key in client.pem, so the value
 * follows any reissue.
 */
package com.daltador.security

import android.content.Context
import android.os.Environment
import android.util.Base64
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter
import java.io.StringReader
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPrivateKey
import java.util.Date
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter
import org.bouncycastle.openssl.jcajce.JcaPEMWriter
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.util.io.pem.PemObject
import org.bouncycastle.util.io.pem.PemWriter

/**
 * 管理 DALTADOR 相关凭证与证书生成。
 *
 * 目录布局（由 [ensureGenerated] / [createRootKeyPair] 维护）：
 * ```
 * filesDir/certs/
 *   root.key      RSA-2048 PEM，CA 私钥
 *   root.crt      自签名 X.509 CA 证书
 *   client.pem    客户端私钥 + 客户端证书 + 根证书（PEM 合集）
 *   client.cn     生成 client.pem 时使用的 CN
 *   cert.schema   证书格式版本哨兵
 * ```
 * 凭证永不持久化；按需由 [defaultSslWebCredential] 根据 client.pem 中的私钥派生。
 */
object DaltadorCertificateManager {
    /**
     * Result of generateClientPem: the full ASCII PEM bundle, written to client.pem as is.
     */
    data class GeneratedClientPem(
        val pemBundle: ByteArray,
    )

    private const val PROVIDER = "BC"
    private const val CERT_DIR = "certs"
    private const val ROOT_KEY_FILE = "root.key"
    private const val ROOT_CERT_FILE = "root.crt"
    private const val CLIENT_PEM_FILE = "client.pem"
    /**
     * Multiplied by 1000 in buildCertificate to give the notAfter offset in milliseconds from the
     * moment of signing.
     */
    private const val VALIDITY_SECONDS: Long = 315360000 // 10 years
    const val ROOT_CERT_EXPORT_FILE_NAME: String = "daltador-root-ca.crt"

    /**
     * Removing before adding replaces any provider already registered as "BC" with this Bouncy
     * Castle instance. The signer and converters below request it by name.
     */
    init {
        synchronized(DaltadorCertificateManager::class.java) {
            Security.removeProvider(PROVIDER)
            Security.addProvider(BouncyCastleProvider())
        }
    }

    fun certificateDirectory(context: Context): File = File(context.filesDir, CERT_DIR)

    /**
     * 读取默认凭证。由 [defaultSslWebCredential] 从私钥派生，运行时不持久化。
     * client.pem 内容为空时返回空字符串。
     */
    fun readStoredCredential(context: Context): String = defaultSslWebCredential(context)

    /**
     * Runs ensureGenerated first, so the text reflects a reissue caused by a changed device CN or
     * an outdated schema.
     */
    fun readClientPemText(context: Context): String {
        ensureGenerated(context)
        return File(certificateDirectory(context), CLIENT_PEM_FILE).readText()
    }

    /**
     * 根据当前私钥派生默认的 SSL Web 凭证。运行时不持久化。
     * 应始终与 [readStoredCredential] 返回值一致。
     */
    fun defaultSslWebCredential(context: Context): String =
        deriveCredentialFromClientPem(readClientPemText(context))

    /**
     * 从 client.pem 内容（PEM）中的 RSA 私钥派生凭证。
     * 若内容为空则返回空字符串。
     */
    fun deriveCredentialFromClientPem(pemContent: String): String {
        // Guards against parsing an empty string, which would otherwise fail in
        // readClientPrivateKeyFromPem with "Missing private key".
        if (pemContent.isBlank()) return ""
        return deriveCredential(readClientPrivateKeyFromPem(pemContent))
    }

    /**
     * Unlike readClientPemText, this does not call ensureGenerated, so it throws
     * IllegalStateException if no earlier call created client.pem. NO_WRAP yields a single line
     * with no line breaks.
     */
    fun readClientPemBase64(context: Context): String {
        val pemFile = File(certificateDirectory(context), CLIENT_PEM_FILE)
        check(pemFile.isFile) { "client.pem is missing" }
        return Base64.encodeToString(pemFile.readBytes(), Base64.NO_WRAP)
    }

    fun exportRootCertificateToDownloads(context: Context): File {
        val assets = ensureGenerated(context)
        check(assets.rootCert.isFile) { "Root certificate is missing" }

        // Writes to the shared public Downloads directory, not the app's private storage, so other
        // apps can read the exported file.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!downloads.exists()) {
            check(downloads.mkdirs()) { "Downloads directory is unavailable" }
        }

        val outputFile = File(downloads, ROOT_CERT_EXPORT_FILE_NAME)
        // overwrite = true replaces an earlier export, so after the root is regenerated the
        // exported copy matches the current CA.
        assets.rootCert.copyTo(outputFile, overwrite = true)
        return outputFile
    }

    /**
     * 确保所有证书资产就绪：
     *  - root.key + root.crt 在缺失时一次性生成，之后复用；
     *  - client.pem 在文件缺失或设备 CN 变化后重新生成，绑定当前 CN。
     */
    fun ensureGenerated(context: Context): DaltadorCertificateAssets {
        val certDir = certificateDirectory(context)
        certDir.mkdirs()
        removeLegacyCredentialFile(certDir)
        // Must run before the existence checks below: deleting files here is what makes the next
        // steps regenerate the root and client material.
        invalidateCertsIfSchemaOutdated(certDir)

        val rootKeyFile = File(certDir, ROOT_KEY_FILE)
        val rootCertFile = File(certDir, ROOT_CERT_FILE)
        val clientPemFile = File(certDir, CLIENT_PEM_FILE)
        val clientCnFile = File(certDir, COMMON_NAME_FILE)

        val currentCn = DeviceCnSanitizer.fromDevice(context)

        // Key and certificate are regenerated together whenever either one is missing, so a lone
        // key never ends up paired with a certificate for a different key.
        if (!rootKeyFile.isFile || !rootCertFile.isFile) {
            createRootKeyPair(rootKeyFile, rootCertFile)
        }

        // The CN file is written with writeText and no newline, so an exact string comparison is
        // enough. Any difference, even in case, reissues the client certificate under the existing
        // root.
        if (clientPemFile.isFile && clientCnFile.isFile && clientCnFile.readText() == currentCn) {
            val existing = clientPemFile.readBytes()
            // Writes the schema sentinel even on this reuse path, so a directory whose files were
            // all reused still passes the next schema check.
            markCertSchemaCurrent(certDir)
            return DaltadorCertificateAssets(
                directory = certDir,
                rootKey = rootKeyFile,
                rootCert = rootCertFile,
                clientPem = clientPemFile,
                credential = deriveCredentialFromClientPem(clientPemFile.readText()),
                commonName = currentCn,
                pemBundle = existing,
            )
        }

        // Happens before the CN file is updated. If generation throws, the old CN file remains and
        // the next call tries again.
        val generated = generateClientPem(currentCn, rootKeyFile, rootCertFile)
        clientPemFile.writeBytes(generated.pemBundle)
        clientCnFile.writeText(currentCn)
        // Decodes the same bytes just written, so the credential matches what a later
        // readClientPemText would produce.
        val certificatePem = String(generated.pemBundle, Charsets.US_ASCII)
        markCertSchemaCurrent(certDir)
        return DaltadorCertificateAssets(
            directory = certDir,
            rootKey = rootKeyFile,
            rootCert = rootCertFile,
            clientPem = clientPemFile,
            credential = deriveCredentialFromClientPem(certificatePem),
            commonName = currentCn,
            pemBundle = generated.pemBundle,
        )
    }

    /**
     * Issuer and subject are the same O=DALTADOR name, and the certificate is signed by its own
     * private key, which makes it self-signed. The key file is written before the certificate
     * file.
     */
    internal fun createRootKeyPair(rootKeyFile: File, rootCertFile: File) {
        val rootKeyPair: KeyPair = generateRsaKeyPair()
        val subject = X500Name("O=$ORGANIZATION")
        val rootCert: X509Certificate = buildCertificate(
            issuer = subject,
            subject = subject,
            publicKey = rootKeyPair.public,
            signingKey = rootKeyPair.private,
            isCa = true,
        )
        writePrivateKeyPem(rootKeyFile, rootKeyPair.private)
        writeCertificatePem(rootCertFile, rootCert)
    }

    internal fun generateClientPem(
        commonName: String,
        rootKeyFile: File,
        rootCertFile: File,
    ): GeneratedClientPem {
        val rootPrivateKey = readPrivateKey(rootKeyFile)
        val rootCert = readCertificate(rootCertFile)
        // The client issuer is copied from the root certificate's subject so that a verifier can
        // link the client certificate to this root.
        val rootSubject = JcaX509CertificateHolder(rootCert).subject

        val clientKeyPair: KeyPair = generateRsaKeyPair()
        val subject = X500Name("CN=$commonName")
        val clientCert: X509Certificate = buildCertificate(
            issuer = rootSubject,
            subject = subject,
            publicKey = clientKeyPair.public,
            signingKey = rootPrivateKey,
            isCa = false,
        )

        // Order is private key, client certificate, root certificate. Each block is trimmed by
        // encodePem, so joining with a single newline leaves exactly one line break between
        // blocks.
        val pemBundleText = listOf(
            encodePem("PRIVATE KEY", clientKeyPair.private.encoded),
            encodePem("CERTIFICATE", clientCert.encoded),
            encodePem("CERTIFICATE", rootCert.encoded),
        ).joinToString("\n")
        return GeneratedClientPem(
            pemBundle = pemBundleText.toByteArray(Charsets.US_ASCII),
        )
    }

    /**
     * Throws ClassCastException for a non-RSA key. The hash covers the private exponent in
     * little-endian byte order, not the encoded key.
     */
    internal fun deriveCredential(privateKey: PrivateKey): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(
            bigIntegerToLittleEndianBytes((privateKey as RSAPrivateKey).privateExponent),
        )
        // SHA-256 yields 32 bytes, which become 64 lowercase hex characters.
        val hex = digest.joinToString("") { byte -> "%02x".format(byte) }
        // Keeps the characters at indices 0, 3, 6 and so on up to 63. For 64 hex characters that
        // is 22 characters, and the capacity 64/3 + 64%3 = 21 + 1 = 22 matches.
        return buildString(hex.length / 3 + hex.length % 3) {
            for (index in hex.indices step 3) append(hex[index])
        }
    }

    /**
     * Emits the least significant byte first. For example, 0x1234 has bitLength 13, giving
     * (13+7)/8 = 2 bytes, [0x34, 0x12]. A zero value gives an empty array.
     */
    internal fun bigIntegerToLittleEndianBytes(value: BigInteger): ByteArray {
        var remaining = value
        val bytes = ByteArray((value.bitLength() + 7) / 8)
        for (index in bytes.indices) {
            bytes[index] = remaining.and(BigInteger.valueOf(0xFF)).toByte()
            remaining = remaining.shiftRight(8)
        }
        return bytes
    }

    private fun removeLegacyCredentialFile(certDir: File) {
        val legacyCredentialFile = File(certDir, "credential.txt")
        if (legacyCredentialFile.isFile) {
            legacyCredentialFile.delete()
        }
    }

    private fun invalidateCertsIfSchemaOutdated(certDir: File) {
        // cert.schema 缺失或与当前版本不一致时，视为旧格式证书。
        val schemaFile = File(certDir, CERT_SCHEMA_FILE)
        // trim tolerates a trailing newline or spaces in the sentinel. A missing file counts as
        // outdated, so the first run also passes through the delete below.
        if (schemaFile.isFile && schemaFile.readText().trim() == CERT_SCHEMA_VERSION) return
        // 删除所有旧证书与哨兵键；下次 ensureGenerated() 会全部重生成。
        listOf(ROOT_KEY_FILE, ROOT_CERT_FILE, CLIENT_PEM_FILE, COMMON_NAME_FILE, "credential.txt")
            .forEach { name -> File(certDir, name).takeIf { it.isFile }?.delete() }
    }

    private fun markCertSchemaCurrent(certDir: File) {
        File(certDir, CERT_SCHEMA_FILE).writeText(CERT_SCHEMA_VERSION)
    }

    /**
     * Uses the default provider order, since no provider is named here. Each call returns a fresh
     * 2048-bit pair.
     */
    private fun generateRsaKeyPair(): KeyPair {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(2048, SecureRandom())
        return generator.generateKeyPair()
    }

    private fun buildCertificate(
        issuer: X500Name,
        subject: X500Name,
        publicKey: PublicKey,
        signingKey: PrivateKey,
        isCa: Boolean,
    ): X509Certificate {
        val now = Date()
        // Validity starts at the current instant, with no backdating. A device clock that is
        // behind the verifier's makes the certificate not yet valid there.
        val expiry = Date(now.time + VALIDITY_SECONDS * 1000L)
        // A random non-negative serial below 2^128, drawn fresh for each certificate.
        val serialNumber = BigInteger(128, SecureRandom())
        val certificateBuilder = JcaX509v3CertificateBuilder(
            issuer,
            serialNumber,
            now,
            expiry,
            subject,
            publicKey,
        )

        // Both extensions are marked critical, so a verifier that does not understand them must
        // reject the certificate.
        if (isCa) {
            certificateBuilder.addExtension(Extension.basicConstraints, true, BasicConstraints(true))
            certificateBuilder.addExtension(
                Extension.keyUsage,
                true,
                KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign),
            )
        } else {
            certificateBuilder.addExtension(Extension.basicConstraints, true, BasicConstraints(false))
            certificateBuilder.addExtension(
                Extension.keyUsage,
                true,
                KeyUsage(KeyUsage.digitalSignature or KeyUsage.keyEncipherment),
            )
        }

        // Signs with signingKey, which is the root key for both the root and the client
        // certificate.
        val signer = JcaContentSignerBuilder("SHA256WithRSA")
            .setProvider(PROVIDER)
            .build(signingKey)

        return JcaX509CertificateConverter()
            .setProvider(PROVIDER)
            .getCertificate(certificateBuilder.build(signer))
    }

    private fun readPrivateKey(file: File): PrivateKey {
        FileReader(file).use { reader ->
            PEMParser(reader).use { parser ->
                val pemObject = parser.readObject() ?: error("Missing private key in ${file.absolutePath}")
                val converter = JcaPEMKeyConverter().setProvider(PROVIDER)
                // Accepts both the traditional key-pair PEM form and the PKCS#8 form, because the
                // format JcaPEMWriter used for root.key is not pinned here. Only the first PEM
                // object in the file is read.
                if (pemObject is PEMKeyPair) {
                    return converter.getPrivateKey(pemObject.privateKeyInfo)
                }
                check(pemObject is PrivateKeyInfo) { "Unsupported private key format in ${file.absolutePath}" }
                return converter.getPrivateKey(pemObject)
            }
        }
    }

    private fun readClientPrivateKeyFromPem(pemContent: String): PrivateKey {
        StringReader(pemContent).use { reader ->
            PEMParser(reader).use { parser ->
                val converter = JcaPEMKeyConverter().setProvider(PROVIDER)
                // Skips certificate blocks, so the key may appear anywhere in the bundle. The
                // first key found wins.
                var pemObject = parser.readObject()
                while (pemObject != null) {
                    when (pemObject) {
                        is PEMKeyPair -> return converter.getPrivateKey(pemObject.privateKeyInfo)
                        is PrivateKeyInfo -> return converter.getPrivateKey(pemObject)
                    }
                    // Continue scanning for private key in remaining PEM objects
                    pemObject = parser.readObject()
                }
                error("Missing private key in client.pem")
            }
        }
    }

    private fun readCertificate(file: File): X509Certificate {
        FileReader(file).use { reader ->
            PEMParser(reader).use { parser ->
                val pemObject = parser.readObject() ?: error("Missing certificate in ${file.absolutePath}")
                // Only the first PEM object is used. If it is not a certificate, the cast throws
                // ClassCastException.
                return JcaX509CertificateConverter()
                    .setProvider(PROVIDER)
                    .getCertificate(pemObject as X509CertificateHolder)
            }
        }
    }

    private fun writePrivateKeyPem(file: File, privateKey: PrivateKey) {
        // Opening FileOutputStream truncates any existing file, so a rewrite replaces the old key
        // entirely.
        BufferedWriter(OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)).use { writer ->
            JcaPEMWriter(writer).use { pemWriter ->
                pemWriter.writeObject(privateKey)
            }
        }
    }

    private fun writeCertificatePem(file: File, certificate: X509Certificate) {
        BufferedWriter(OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)).use { writer ->
            JcaPEMWriter(writer).use { pemWriter ->
                pemWriter.writeObject(certificate)
            }
        }
    }

    /**
     * Writes into an in-memory buffer, and the use blocks flush it before toByteArray. trim
     * removes the trailing newline PemWriter adds after the END line.
     */
    private fun encodePem(type: String, encoded: ByteArray): String =
        ByteArrayOutputStream().also { buffer ->
            OutputStreamWriter(buffer, Charsets.US_ASCII).use { writer ->
                PemWriter(writer).use { pemWriter ->
                    pemWriter.writeObject(PemObject(type, encoded))
                }
            }
        }.toByteArray().toString(Charsets.US_ASCII).trim()

    /**
     * Changing this value makes the next ensureGenerated delete and regenerate everything,
     * including the root CA, so earlier exports of the root no longer match.
     */
    private const val CERT_SCHEMA_VERSION = "2"
    private const val COMMON_NAME_FILE = "client.cn"
    private const val ORGANIZATION = "DALTADOR"
    private const val CERT_SCHEMA_FILE = "cert.schema"
}
