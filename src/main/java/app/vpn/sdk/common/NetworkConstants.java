package app.vpn.sdk.common;

import vpn.config.VpnConstants;

/**
 * Socket timeouts of the VPN keep-alive channel, in milliseconds.
 */
public class NetworkConstants {
    public static int SOCKET_TIMEOUT = VpnConstants.DEFAULT_TIMEOUT_LONG;
}
