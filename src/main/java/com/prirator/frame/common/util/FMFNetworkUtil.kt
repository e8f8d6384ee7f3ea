/*
 * Answers connectivity questions from the active network that the system ConnectivityManager
 * reports, reaching that service through the context held by the common config. It also finds a
 * local IPv4 address by scanning the device's network interfaces.
 */
package com.prirator.frame.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.prirator.frame.common.FMFCommonConfigHelper

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object FMFNetworkUtil {

    private const val NET_TYPE_NO_NETWORK = "no_network"

    private const val IP_DEFAULT = "0.0.0.0"

    @JvmStatic
    fun isConnectInternet(): Boolean {
        // Returns false when there is no active network.
        return getNetworkInfo()?.isAvailable ?: false
    }

    @JvmStatic
    fun isConnectWifi(): Boolean {
        // Elvis binds tighter than ==, so a missing network becomes -1 and compares unequal to
        // TYPE_WIFI.
        return getNetworkInfo()?.type ?: -1 == ConnectivityManager.TYPE_WIFI
    }

    @JvmStatic
    fun getConnectTypeName(): String? {
        // Returns the network's type name, or "no_network" when there is no active network.
        return getNetworkInfo()?.typeName ?: NET_TYPE_NO_NETWORK
    }

    private fun getNetworkInfo(): NetworkInfo? {
        val cm = FMFCommonConfigHelper.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    @JvmStatic
    fun getIPAddress(): String {
        try {
            val infos = NetworkInterface.getNetworkInterfaces()
            while (infos.hasMoreElements()) {
                val niFace = infos.nextElement()
                val enumIpAddr = niFace.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ex: SocketException) {
        }
        // Returned when no address matches or when listing the interfaces throws SocketException.
        return IP_DEFAULT
    }
}
