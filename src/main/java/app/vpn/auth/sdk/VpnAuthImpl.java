/*
 * Adapts the SangforAuthForward singleton to the VpnAuth interface by translating each call into
 * the matching native call. Calls that change state (initVpn, login, setLoginParam, cancelLogin,
 * logout) refuse to run off the main thread and return false there. Query calls pass through from
 * any thread. Each boolean result is true only when the native call returns 0.
 */
package app.vpn.auth.sdk;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.sangfor.ssl.SFException;
import com.sangfor.ssl.easyapp.SangforAuthForward;

import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuth;

public class VpnAuthImpl extends SangforAuthForward implements VpnAuth {

    public static final String TAG = "g.q.a.b.a";

    /**
     * Returns the same shared object as getAuthInstance, typed as the base class.
     */
    public static SangforAuthForward getInstance() {
        return getAuthInstance();
    }

    @Override
    public boolean login(int authType) {
        // A call off the main thread is logged and returns false without ever reaching the native
        // layer.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i(TAG, "vpnLogin, current thread is not main thread.");
            return false;
        }
        return nVpnLogin(authType, true) == 0;
    }

    @Override
    public boolean logout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i(TAG, "vpnLogout, current thread is not main thread.");
            return false;
        }
        return nVpnLogout(true) == 0;
    }

    @Override
    public int queryStatus() {
        // No thread check is made here; the raw native status value is returned unchanged.
        return nVpnQueryStatus(true);
    }

    @Override
    public void init(Context context, AuthConstants listener) throws SFException {
        // Only the application context is handed on, so the stored reference does not keep an
        // Activity alive.
        super.a(context.getApplicationContext(), listener);
    }

    @Override
    public boolean initVpn(long addr, int port) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i(TAG, "vpnInit, current thread is not main thread.");
            return false;
        }
        return nVpnInit(addr, port, true) == 0;
    }

    @Override
    public String bV() {
        return nVpnGetVersion(true);
    }

    @Override
    public String cV() {
        return nVpnQueryHardID(true);
    }

    @Override
    public String getError() {
        return nVpnGeterr(true);
    }

    @Override
    public boolean setLoginParam(String key, String value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i(TAG, "setLoginParam, current thread is not main thread.");
            return false;
        }
        return nSetLoginParam(key, value, true) == 0;
    }

    @Override
    public boolean cancelLogin() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.i(TAG, "vpnCancelLogin, current thread is not main thread.");
            return false;
        }
        return nVpnCancelLogin(true) == 0;
    }

    @Override
    public int getRandCode() {
        return nVpnGetRndCode(true);
    }

    @Override
    public boolean isVpnSupported() {
        // This backend always reports false.
        return false;
    }

    @Override
    public boolean quit() {
        // Clears the inherited context, delegate and handler before the native quit call, so they
        // are null even when quit fails.
        mContext = null;
        mDelegate = null;
        mHandler = null;
        return nVpnQuit(true) == 0;
    }

    /**
     * instance is an inherited static field, so this class and the base class share one object,
     * created under this class's lock.
     */
    public static VpnAuthImpl getAuthInstance() {
        synchronized (VpnAuthImpl.class) {
            if (instance == null) {
                instance = new VpnAuthImpl();
            }
            return (VpnAuthImpl) instance;
        }
    }
}
