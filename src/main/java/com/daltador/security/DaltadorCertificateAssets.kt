/*
 * Holds the file locations, credential, common name and PEM bytes of one certificate set as a
 * single value, so that whole sets can be compared and used as map or set keys.
 */
package com.daltador.security

import java.io.File

data class DaltadorCertificateAssets(
  val directory: File,
  val rootKey: File,
  val rootCert: File,
  val clientPem: File,
  val credential: String,
  val commonName: String,
  val pemBundle: ByteArray
) {
  // Arrays are compared by content rather than by reference.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as DaltadorCertificateAssets
    return directory == other.directory &&
      rootKey == other.rootKey &&
      rootCert == other.rootCert &&
      clientPem == other.clientPem &&
      credential == other.credential &&
      commonName == other.commonName &&
      pemBundle.contentEquals(other.pemBundle)
  }

  override fun hashCode(): Int {
    var result = directory.hashCode()
    result = 31 * result + rootKey.hashCode()
    result = 31 * result + rootCert.hashCode()
    result = 31 * result + clientPem.hashCode()
    result = 31 * result + credential.hashCode()
    result = 31 * result + commonName.hashCode()
    // contentHashCode matches the content-based equals; the array's own hash would differ for two
    // arrays holding the same bytes.
    result = 31 * result + pemBundle.contentHashCode()
    return result
  }
}
