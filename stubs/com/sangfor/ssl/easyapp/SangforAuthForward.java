// Stand-in for the Sangfor VPN SDK's native login facade com.sangfor.ssl.easyapp.SangforAuthForward (module 1): logs in and out at the gateway over the project's own login steps.
package com.sangfor.ssl.easyapp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.ssl.SFException;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.auth.methods.CollectAuthentication;
import app.auth.methods.HardIdAuthentication;
import app.auth.methods.PreAuthentication;
import app.config2.RemoteConfig;
import app.config2.SettingsStore;
import app.vpn.auth.AuthConstants;
import app.vpn.auth.util.IpUtils;
import app.vpn.auth2.AuthManager;

/**
 * Status: 0 none, 1 initialising, 2 init ok, 3 logging in, 4 next step wanted, 5 logged in. Calls
 * return 0 when accepted; their results reach the listener on the main thread with the codes of
 * the Java engine: (1,17) init ok, (-2,17) init failed, (2,17) logged in, (2,n) step n next,
 * (-1,type) login failed, (3,17) logged out, (4,17) cancelled; rand code bytes via onMessage.
 */
public class SangforAuthForward {
    public static SangforAuthForward instance;
    public Context mContext;
    public AuthConstants mDelegate;
    public Handler mHandler;

    public final Map<String, String> params = new HashMap<>();
    public volatile int status = 0;
    public volatile String lastError = null;
    public volatile Authentication current = null;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void a(Context context, AuthConstants listener) throws SFException {
        if (context == null || listener == null) {
            throw new SFException("param error, context or listener is null.");
        }
        mContext = context;
        mDelegate = listener;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public String bV() {
        return nVpnGetVersion(true);
    }

    public String cV() {
        return nVpnQueryHardID(true);
    }

    private void post(final int result, final int type) {
        final AuthConstants listener = mDelegate;
        final Handler handler = mHandler;
        if (listener == null || handler == null) {
            return;
        }
        handler.post(() -> listener.onResult(result, type));
    }

    private int fail(String error) {
        lastError = error;
        return -1;
    }

    public int nVpnInit(long ip, int port, boolean b) {
        if (mDelegate == null) {
            return fail("vpnInit, sdk is not initialised.");
        }
        if (status != 0 && status != 2 && status != 4) {
            return fail("vpnInit, busy. status:" + status);
        }
        if (ip == 0 || port == 0) {
            return fail("vpnInit, vpn host or port is zero.");
        }
        AuthManager.getInstance().resetSessionFlags();
        final String host = "https://" + IpUtils.toIpString(ip) + ":" + port;
        SettingsStore.getInstance().putGlobal("global_host", host);
        status = 1;
        worker.execute(() -> {
            String module = null;
            try {
                module = new HttpConnect().j(host + "/com/PhoneModule.xml?rnd=0.123456", null);
            } catch (Exception e) {
                lastError = "connect " + host + " failed: " + e.getMessage();
            }
            boolean ok = module != null && RemoteConfig.getInstance().loadSection(RemoteConfig.SECTION_MODULE, module)
                    && Authentication.create(1).FV() != null;
            if (!ok && module != null) {
                lastError = "fail to get service version or pre-auth.";
            }
            status = ok ? 2 : 0;
            post(ok ? 1 : -2, 17);
        });
        return 0;
    }

    public int nSetLoginParam(String key, String value, boolean b) {
        params.put(key, value);
        return 0;
    }

    public int nVpnLogin(final int type, boolean b) {
        if (status != 2 && status != 4) {
            return fail("vpnLogin, current status is not VPN_STATUS_INIT_OK or RELOG. status:" + status);
        }
        final Bundle args = new Bundle();
        switch (type) {
            case 0:
                args.putString("fileName", params.get(AuthConstants.CERT_P12_FILE_KEY));
                args.putString("certPasswd", params.get(AuthConstants.CERT_PASSWORD_KEY));
                break;
            case 1:
                args.putString("userName", params.get(AuthConstants.NAME_PASSWORD_NAME_KEY));
                args.putString("password", params.get(AuthConstants.NAME_PASSWORD_PASSWORD_KEY));
                args.putString("graphicChecksum", params.get(AuthConstants.RAND_CODE_KEY));
                break;
            case 2:
                args.putString("smsCode", params.get(AuthConstants.AUTH_CODE_KEY));
                break;
            case 3:
                worker.execute(() -> {
                    int sent = new PreAuthentication().postSms();
                    if (sent != 0) {
                        lastError = "Reget Sms Code failed.";
                    }
                    post(sent == 0 ? 2 : -1, sent == 0 ? 2 : 3);
                });
                return 0;
            default:
                return fail("vpnLogin, auth type not support");
        }
        for (String key : args.keySet()) {
            if (args.getString(key) == null && !"graphicChecksum".equals(key)) {
                return fail("vpnLogin, param error, param is null");
            }
        }
        final Authentication auth = Authentication.create(type);
        current = auth;
        status = 3;
        worker.execute(() -> {
            auth.z(args);
            if (auth.cancelled) {
                return;
            }
            current = null;
            switch (auth.getResult()) {
                case 1:
                    if (AuthManager.getInstance().loadConfig()) {
                        status = 5;
                        post(2, 17);
                    } else {
                        status = 2;
                        lastError = "Down load config failed.";
                        post(-1, -1);
                    }
                    return;
                case 2:
                    status = 4;
                    post(2, auth.BV());
                    return;
                default:
                    status = 2;
                    lastError = auth.getResult() == -1 ? "Auth getResult Network error (timeout). authType: " + type
                            : "Auth getResult failed. authType: " + type + " msg: " + auth.getMessage();
                    post(-1, type);
            }
        });
        return 0;
    }

    public int nVpnCancelLogin(boolean b) {
        Authentication auth = current;
        if (status != 3 && status != 4) {
            return fail("vpnCancel, current status can't cancel. status:" + status);
        }
        if (auth != null) {
            auth.cancel();
        }
        current = null;
        status = 2;
        post(4, 17);
        return 0;
    }

    public int nVpnLogout(boolean b) {
        if (status != 5) {
            return fail("vpnLogout, current status can't logout. status:" + status);
        }
        status = 2;
        final String url = SettingsStore.getInstance().getGlobal("global_host") + AuthManager.LOGOUT_URL;
        worker.execute(() -> {
            try {
                new HttpConnect().a(url, null, "POST", RemoteConfig.getInstance().getCipherSuite());
            } catch (Exception e) {
                lastError = "logout request failed: " + e.getMessage();
            }
            SettingsStore.getInstance().setSetting("twfid.logout", true);
            post(3, 17);
        });
        return 0;
    }

    public int nVpnQueryStatus(boolean b) {
        return status;
    }

    public String nVpnGeterr(boolean b) {
        return lastError;
    }

    public int nVpnGetRndCode(boolean b) {
        if (SettingsStore.getInstance().getGlobal("global_host") == null) {
            return fail("vpnRndCode, vpn is not initialised.");
        }
        worker.execute(() -> {
            final byte[] bytes = new CollectAuthentication().fetchRandCode();
            final AuthConstants listener = mDelegate;
            if (listener != null && mHandler != null) {
                mHandler.post(() -> listener.onMessage(bytes));
            }
        });
        return 0;
    }

    public String nVpnGetVersion(boolean b) {
        return RemoteConfig.getInstance().getVersion();
    }

    public String nVpnQueryHardID(boolean b) {
        try {
            return HardIdAuthentication.getHardwareId(mContext);
        } catch (SecurityException e) {
            lastError = "no permission to read the hardware id.";
            return null;
        }
    }

    public int nVpnQuit(boolean b) {
        Authentication auth = current;
        if (auth != null) {
            auth.cancel();
        }
        current = null;
        status = 0;
        params.clear();
        return 0;
    }
}
