package app.vpn;

import app.vpn.auth.util.IpUtils;

/**
 * Orders host ranges (host_from, host_to) by start address, then by end address. Addresses
 * that are not dotted IPv4 sort after the IPv4 ones, by their text.
 */
public class RouteBuilder {

    public static int compareRange(RouteBuilder builder, String from1, String to1, String from2, String to2) {
        int res = compareHost(from1, from2);
        return res != 0 ? res : compareHost(to1, to2);
    }

    private static int compareHost(String h1, String h2) {
        if (h1 == null || h2 == null) {
            return h1 == null ? (h2 == null ? 0 : -1) : 1;
        }
        long ip1 = IpUtils.toIpLong(h1);
        long ip2 = IpUtils.toIpLong(h2);
        if (ip1 >= 0 && ip2 >= 0) {
            return Long.compare(ip1, ip2);
        }
        if (ip1 >= 0 || ip2 >= 0) {
            return ip1 >= 0 ? -1 : 1;
        }
        return h1.compareTo(h2);
    }
}
