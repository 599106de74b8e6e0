package app.vpn;

import app.vpn.auth.util.IpUtils;

/**
 * Orders host ranges (host_from, host_to) by start address, then by end address.
 */
public class RouteBuilder {

    public static int compareRange(RouteBuilder builder, String from1, String to1, String from2, String to2) {
        int res = Long.compare(IpUtils.toIpLong(from1), IpUtils.toIpLong(from2));
        return res != 0 ? res : Long.compare(IpUtils.toIpLong(to1), IpUtils.toIpLong(to2));
    }
}
