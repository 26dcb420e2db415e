/*
 * Finds an IPv4 address to show for the device, trying the Wi-Fi connection info first and then
 * walking every network interface.
 */
package com.ixtavex.ycxf.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class IpUtil {

    /**
     * The Wi-Fi address when Wi-Fi has one, else the first IPv4 address that is not the loopback,
     * else "".
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi manager packs the IPv4 address into an int. A value of 0 means Wi-Fi has no
        // address, so the interface scan below is used instead.
        int wifiIp = wifiManager.getConnectionInfo().getIpAddress();
        if (wifiIp != 0) {
            return String.format(Locale.US, "%d.%d.%d.%d",
                    wifiIp & 0xff, (wifiIp >> 8) & 0xff, (wifiIp >> 16) & 0xff, (wifiIp >> 24) & 0xff);
        }
        try {
            // Interfaces and their addresses are taken in the order the platform lists them. The
            // first non-loopback IPv4 address wins, and IPv6 addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing interfaces falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
