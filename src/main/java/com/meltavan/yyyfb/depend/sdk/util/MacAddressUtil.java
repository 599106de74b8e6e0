/*
 * Formats an interface's hardware address as colon-separated upper-case hex, preferring wlan0 and
 * otherwise using the first interface in enumeration order that has one.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacAddressUtil {
    /** Hardware address of wlan0 (or the first interface having one), or "". */
    public static String getMacAddress(Context context) {
        try {
            String found = "";
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two hex digits, and a colon goes before every byte except the
                // first; for example, bytes 0x0A and 0x1B give 0A:1B.
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                if ("wlan0".equals(ni.getName())) return sb.toString();
                // Keeps only the first address seen, which is returned if wlan0 never appears.
                if (found.isEmpty()) found = sb.toString();
            }
            return found;
        } catch (Exception e) {
            return "";
        }
    }
}
