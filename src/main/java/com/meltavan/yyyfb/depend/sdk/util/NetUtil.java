/*
 * Reports the device's network identity. The MAC address comes from MacAddressUtil, and the IP is
 * the first non-loopback IPv4 address in interface enumeration order.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {
    public static String getMacAddress(Context context) {
        return MacAddressUtil.getMacAddress(context);
    }

    /** First non-loopback IPv4 address, or "". */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped, so a device that has only those
                    // yields the empty string.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        // This line is also reached when interface enumeration throws.
        return "";
    }
}
