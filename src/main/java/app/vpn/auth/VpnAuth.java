/*
 * Declares the operations of a VPN authentication backend: init with a listener, initVpn, login
 * with named parameters, status queries, and logout or quit.
 */
package app.vpn.auth;

import android.content.Context;

import com.sangfor.ssl.SFException;

public interface VpnAuth {

    void init(Context context, AuthConstants listener) throws SFException;

    boolean initVpn(long addr, int port);

    boolean login(int authType);

    String getError();

    boolean setLoginParam(String key, String value);

    boolean cancelLogin();

    int getRandCode();

    int queryStatus();

    boolean isVpnSupported();

    boolean logout();

    boolean quit();
}
