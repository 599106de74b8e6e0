/*
 * Resolves the VPN token as a host name and stores the address on the PowerVpn, or posts a failure
 * result that names the token.
 */
package app.bridge;

import com.dorvotra.powerapp.service.PowerVpn;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnResolveTask implements Runnable {
    public final PowerVpn vpn;

    public VpnResolveTask(PowerVpn vpn) {
        this.vpn = vpn;
    }

    @Override
    public void run() {
        try {
            // getByName may block on a DNS lookup, which Android does not allow on the main
            // thread. On success, no result is posted here.
            PowerVpn.setServerAddress(vpn, InetAddress.getByName(PowerVpn.getToken(vpn)));
        } catch (UnknownHostException e) {
            PowerVpn.postResult(vpn, false, "转换vpn地址失败，ip: " + PowerVpn.getToken(vpn));
        }
    }
}
