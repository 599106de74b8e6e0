// Stand-in for the Sangfor VPN SDK's base of the login methods com.sangfor.ssl.service.auth.Authentication (and their factory).
package com.sangfor.ssl.service.auth;

import android.os.Bundle;

import java.util.Map;

import app.auth.methods.CertAuthentication;
import app.auth.methods.CollectAuthentication;
import app.auth.methods.NullAuth;
import app.auth.methods.PreAuthentication;
import app.auth.methods.RadiusAuth;
import app.auth.methods.TokenAuth;
import app.config2.RemoteConfig;
import app.config2.SettingsStore;
import app.parser.JsonParser;
import com.sangfor.ssl.service.utils.network.HttpConnect;

/**
 * A login step: b() sends it, in() reads the gateway's reply
 * {@code <Auth><Result>..</Result><Message>..</Message><NextAuth>..</NextAuth></Auth>}.
 * Results: -1 network, 0 failed, 1 logged in, 2 another step (NextAuth) follows.
 */
public abstract class Authentication {
    public static final String PRE_AUTH_PATH = "/por/login_auth.csp";

    public final int authType;
    public int result = -1;
    public String message = null;
    public int nextAuth = -1;
    public volatile boolean cancelled = false;

    public Authentication(int type) {
        this.authType = type;
    }

    public static Authentication create(int type) {
        switch (type) {
            case -1: return new NullAuth();
            case 0: return new CertAuthentication();
            case 1: return new CollectAuthentication();
            case 2: return new PreAuthentication();
            case 6: return new RadiusAuth();
            case 7: return new TokenAuth();
            default: throw new IllegalArgumentException("no authentication of type " + type);
        }
    }

    public abstract String b(String host, Bundle args);

    public String getBaseUrl() {
        return (String) SettingsStore.getInstance().getGlobal("global_host");
    }

    /** Suffix that every login path carries. */
    public String DV() {
        return "?type=cs";
    }

    public void z(Bundle args) {
        String response = b(getBaseUrl(), args);
        if (!cancelled) {
            in(response);
        }
    }

    public void in(String response) {
        if (response == null) {
            result = -1;
            message = "network error";
            return;
        }
        Map<String, Object> map = JsonParser.parse(response);
        Object auth = map == null ? null : map.get("Auth");
        if (!(auth instanceof Map)) {
            result = 0;
            message = "bad reply";
            return;
        }
        Map<?, ?> m = (Map<?, ?>) auth;
        result = toInt(m.get("Result"), 0);
        message = m.get("Message") instanceof String ? (String) m.get("Message") : null;
        nextAuth = toInt(m.get("NextAuth"), -1);
    }

    private static int toInt(Object o, int def) {
        try {
            return Integer.parseInt(((String) o).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public int getResult() {
        return result;
    }

    public int getAuthType() {
        return authType;
    }

    public String getMessage() {
        return message;
    }

    public int BV() {
        return nextAuth;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Pre-authentication: opens a session at the gateway and loads the "Auth" section of
     * RemoteConfig. Returns that section as a Bundle, or null on a network or format error.
     */
    public Bundle FV() {
        String host = getBaseUrl();
        if (host == null) {
            return null;
        }
        String text;
        try {
            text = new HttpConnect().j(host + PRE_AUTH_PATH + DV(), null);
        } catch (Exception e) {
            return null;
        }
        if (!RemoteConfig.getInstance().loadSection(RemoteConfig.SECTION_AUTH, text)) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : RemoteConfig.getInstance().authConfig.entrySet()) {
            if (e.getValue() instanceof String) {
                bundle.putString(e.getKey(), (String) e.getValue());
            }
        }
        return bundle;
    }
}
