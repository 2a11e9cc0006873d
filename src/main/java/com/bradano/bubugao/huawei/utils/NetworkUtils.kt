/*
 * Finds a local IPv4 address by walking the device's network interfaces.
 */
package com.bradano.bubugao.huawei.utils

import java.net.Inet4Address
import java.net.NetworkInterface

object NetworkUtils {

    /**
     * The device's first non-loopback IPv4 address, or null.
     */
    fun getHostIP(): String? {
        try {
            // Interfaces and addresses are tried in enumeration order, and the first match wins.
            // Any exception, including one from a null interface list, is caught and yields null.
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
