// Stand-in for the Sangfor VPN SDK's L3VPN tunnel service manager com.sangfor.ssl.l3vpn.service.SvpnServiceManager (consent through Android's VpnService; the tunnel is a device, kept as a running flag).
package com.sangfor.ssl.l3vpn.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;

public class SvpnServiceManager {
    public static SvpnServiceManager instance;
    public Handler handler;
    public volatile boolean running = false;

    public static synchronized SvpnServiceManager getInstance() {
        if (instance == null) {
            instance = new SvpnServiceManager();
        }
        return instance;
    }

    /** Registers the handler that hears 0 init failed, 1 start failed, 9 unsupported, 11 started, 12 stopped. */
    public void d(Handler h) {
        handler = h;
    }

    public boolean vV() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /** The consent intent, or null when the user already allowed this app's VPN. */
    public Intent prepare(Activity activity) {
        return VpnService.prepare(activity);
    }

    public boolean xV() {
        return running;
    }

    public void oc(Context context) {
        if (VpnService.prepare(context) != null) {
            send(1);
            return;
        }
        running = true;
        send(11);
    }

    public void pc(Context context) {
        yV();
    }

    public void yV() {
        if (running) {
            running = false;
            send(12);
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
