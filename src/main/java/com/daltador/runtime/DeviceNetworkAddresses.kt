package com.daltador.runtime

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The phone's IPv4 addresses, split as (network addresses, loopback addresses) so that callers
 * list the ones other devices can reach first.
 */
object DeviceNetworkAddresses {
    fun localIPv4Addresses(context: Context): Pair<List<String>, List<String>> {
        val addresses = runCatching {
            NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp }
                .flatMap { it.inetAddresses.toList() }
                .filterIsInstance<Inet4Address>()
                .mapNotNull { it.hostAddress }
        }.getOrDefault(emptyList())
        return parseAddressLines(addresses.asSequence())
    }

    /** Splits lines such as `ip -4 -o addr` prints them after the prefix length is cut off. */
    fun parseAddressLines(lines: Sequence<String>): Pair<List<String>, List<String>> {
        val valid = lines.map(String::trim).filter { it.matches(IPV4) }.distinct().toList()
        return valid.partition { !it.startsWith("127.") }
    }

    private val IPV4 = Regex("""^((25[0-5]|2[0-4]\d|1?\d?\d)\.){3}(25[0-5]|2[0-4]\d|1?\d?\d)$""")
}
