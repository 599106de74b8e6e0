/*
 * Runs a single VPN session controller whose integer status decides which calls are accepted, and
 * most calls refuse to run off the main thread. Callers store parameters with setLoginParam, then
 * call init, initVpn and login in that order; initVpn starts a background service check that
 * reports back as a message. The handler passed to AuthManager and L3vpnManager in init is the
 * same static handler that receives those messages. It moves the status and forwards results,
 * status updates and random-code data to the delegate from init. A refused call returns false and
 * leaves its reason in lastError.
 */
package app.vpn.auth2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sangfor.ssl.SFException;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;

import app.vpn.auth.AuthConstants;
import app.vpn.auth.VpnAuth;
import app.config2.RemoteConfig;
import app.config2.SettingsStore;
import vpn.log.FileLogger;
import app.vpn.auth.util.IpUtils;

import java.util.HashMap;
import java.util.Map;

public class VpnManager implements VpnAuth {
    /**
     * Static and replaced by each constructor call, so after quit and a new getInstance the newest
     * instance's handler receives every later message.
     */
    public static Handler mHandler;
    public static final int MSG_LOGIN_RESULT = 1;
    public static final int MSG_STATUS_UPDATE = 4;
    public static final int MSG_RND_CODE = 3;

    public static final int STATUS_LOGGED_OUT=6;
	public static final int STATUS_INIT_OK=2;
    public static VpnManager instance = null;
    public Activity mActivity = null;
    public AuthConstants mDelegate = null;
    public Map<String, String> mParams = null;
    public String lastError = null;
    /**
     * Milliseconds; initVpn overwrites it from the "Auth.Connect.timeout" parameter, given in
     * seconds.
     */
    public static int connectTimeout = 30000;
    public static final String SERVICE_VERSION_PATH = "/com/PhoneModule.xml?rnd=0.123456";
    /**
     * 0 at start, 2 ready, 3 login in progress, 4 relogin state, 5 logged in (required for logout
     * and L3VPN start), 6 logged out, 11 cancelling.
     */
    public int mStatus = 0;
    public Bundle preAuthData = null;
    public static final String TAG = "g.q.a.c.j";

    public VpnManager() {
        mParams = new HashMap<>();
        mHandler = new MessageHandler();
    }

    public static synchronized VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    @Override
    public boolean quit() {
        AuthManager.quit();
        L3vpnManager.quit();
        // Clearing the singleton makes the next getInstance build a fresh manager with empty
        // parameters and a new handler.
        instance = null;
        return true;
    }

    @Override
    public void init(Context context, AuthConstants delegate)
            throws SFException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new SFException("current thread is not main thread.");
        }
        if (context == null) {
            throw new SFException("param error, activity is null.");
        }
        if (delegate == null) {
            throw new SFException("param error, delegate is null.");
        }

        if (mActivity != context) {
            FileLogger.debug(TAG,"activity change!");
        }
        // The context must really be an Activity or this cast throws ClassCastException after the
        // null checks have passed.
        mActivity = (Activity) context;
        mDelegate = delegate;
        AuthManager.getInstance().attach(mActivity, mHandler);
        L3vpnManager.getInstance().attach(mActivity, mHandler);
    }

    @Override
    public int queryStatus() {
        return mStatus;
    }

    @Override
    public boolean initVpn(long ip, int port) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnInit, current thread is not main thread.");
            return false;
        }
        // Accepts the initial status 0 as well as 2 and 4, so initVpn can run before any login and
        // again after one.
        if (queryStatus() != STATUS_INIT_OK && queryStatus() != 4 && queryStatus() != 0) {
            setLastError("vpnInit, current status is not VPN_STATUS_INIT_OK or RELOG. status:" + queryStatus());
            return false;
        }
        String timeout = mParams.get("Auth.Connect.timeout");
        if (timeout != null) {
            // Example: a stored value "15" gives 15000 ms; a non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            connectTimeout = 1000 * Integer.valueOf(timeout);
        }
        if (ip == 0 || port == 0) {
            setLastError("vpnInit, vpn host or port is zero.");
            return false;
        }
        AuthManager.getInstance().resetSessionFlags();
        // The host string is saved globally because ServiceVersionChecker reads it back from
        // SettingsStore instead of taking it as an argument.
        String host = "https://" + IpUtils.toIpString(ip) + ":" + port;
        SettingsStore.getInstance().putGlobal("global_host", host);
        // Returns at once; the outcome arrives later as MSG_LOGIN_RESULT with arg1 1 on success or
        // -2 on failure and arg2 17.
        new ServiceVersionChecker(mHandler).start();
        return true;
    }

    @Override
    public boolean cancelLogin() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnCancel, current thread is not main thread.");
            return false;
        }
        // Only an in-progress login (3) or the relogin state (4) can be cancelled; status 11 is
        // set before the cancel task starts.
        if (queryStatus() != 3 && queryStatus() != 4) {
            setLastError("vpnCancel, current status can't cancel. status:" + queryStatus());
            return false;
        }
        setStatus(11);
        AuthManager.getInstance().startCancelTask();
        return true;
    }

    @Override
    public boolean login(int authType) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnLogin, current thread is not main thread.");
            return false;
        }
        // Unlike initVpn, status 0 is refused here, so initVpn's success message (which sets
        // status 2) must arrive first.
        if (queryStatus() != STATUS_INIT_OK && queryStatus() != 4) {
            setLastError("vpnLogin, current status is not VPN_STATUS_INIT_OK or RELOG. status:" + queryStatus());
            return false;
        }
        boolean paramError = false;
        switch (authType) {
            case 0: // certificate
                String certFile = mParams.get("CertAuth.Certs.P12File");
                String certPswd = mParams.get("CertAuth.Certs.PassWord");
                if (certFile != null && certPswd != null) {
                    setStatus(3);
                    AuthManager.getInstance().loginWithCert(certFile, certPswd);
                    break;
                }
                paramError = true;
                break;
            case 1: // name and password
                String name = mParams.get("NamePasswordAuth.name");
                String password = mParams.get("NamePasswordAuth.password");
                String code = mParams.get("NamePasswordAuth.svpn_rand_code");
                if (name != null && password != null) {
                    setStatus(3);
                    AuthManager.getInstance().loginWithPassword(name, password, code);
                    break;
                }
                paramError = true;
                break;
            case 2: // message code
                String smsCode = mParams.get("Message.Auth.Code");
                if (smsCode != null) {
                    setStatus(3);
                    AuthManager.getInstance().loginWithSms(smsCode);
                    break;
                }
                paramError = true;
                break;
            // Pre-auth needs no stored parameters and leaves the status unchanged, unlike the
            // other three types, which set status 3 only when their parameters exist.
            case 3:
                AuthManager.getInstance().startPreAuth();
                break;
            default:
                setLastError("vpnLogin, auth type not support");
                return false;
        }
        if (paramError) {
            setLastError("vpnLogin, param error, param is null");
            return false;
        }
        return true;
    }

    private void stopL3vpnService() {
        // The intent is limited to the app's own package so only this app's service is stopped.
        Intent intent = new Intent("com.sangfor.ssl.l3vpn.service.SvpnService").setPackage(this.mActivity.getPackageName());
        this.mActivity.getApplicationContext().stopService(intent);
    }

    private boolean canStopL3vpn() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnL3vpnStop, current thread is not main thread.");
            return false;
        }
        return true;
    }

    private boolean prepareL3vpn() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnTimeQryStart, current thread is not main thread.");
            return false;
        }
        // Status 5 is required, so the handler sets it before calling this.
        if (queryStatus() != 5) {
            setLastError("vpnL3vpnStart, current status can't start l3vpn service. status:" + queryStatus());
            return false;
        }
        AuthManager.getInstance().bindTimeQuery();
        return true;
    }

    @Override
    public boolean isVpnSupported() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnL3vpnStart, current thread is not main thread.");
            return false;
        }
        if (queryStatus() != 5) {
            setLastError("vpnL3vpnStart, current status can't start l3vpn service. status:" + queryStatus());
            return false;
        }
        // This starts the L3VPN through L3vpnManager when the status is 5, and it returns true
        // once that start has been requested.
        L3vpnManager.getInstance().startL3vpn();
        return true;
    }

    @Override
    public boolean logout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            setLastError("vpnLogout, current thread is not main thread.");
            return false;
        }
        if (queryStatus() != 5) {
            setLastError("vpnLogout, current status can't logout. status:" + queryStatus());
            return false;
        }
        // The status becomes 6 before logoutService runs, so a second logout call is refused
        // immediately.
        setStatus(STATUS_LOGGED_OUT);
        AuthManager.getInstance().logoutService(1);
        return true;
    }

    public void setStatus(int status) {
        mStatus = status;
        FileLogger.info(TAG,"Status change: " + status);
    }

    @Override
    public boolean setLoginParam(String name, String value) {
        // Keys are overwritten silently and a null value is stored as is, which later reads treat
        // as a missing parameter.
        mParams.put(name, value);
        return true;
    }

    @Override
    public int getRandCode() {
        return AuthManager.getInstance().runHardIdCollect();
    }

    /**
     * Only authType 1 is handled; for any other type, or when the name or password is missing, it
     * returns without a retry or an error.
     */
    public void retryPasswordLogin(int authType) {
        switch (authType) {
            case 1:
                String name = mParams.get("NamePasswordAuth.name");
                String password = mParams.get("NamePasswordAuth.password");
                String code = mParams.get("NamePasswordAuth.svpn_rand_code");
                if (name != null && password != null) {
                    AuthManager.getInstance().reloginWithPassword(name, password, code);
                    return;
                } else {
                    return;
                }
        }
    }

    public static void postLoginResult(int result, int authType) {
        Handler handler = mHandler;
        // Before any VpnManager is constructed the handler is null and the result is dropped
        // without notice.
        if (handler != null) {
            Message m = Message.obtain();
            m.what = MSG_LOGIN_RESULT;
            m.arg1 = result;
            m.arg2 = authType;
            handler.sendMessage(m);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    public void setLastError(String err) {
        lastError = err;
        FileLogger.warn(TAG,"Last Error: " + err);
    }

    @Override
    public String getError() {
        return lastError;

    }

    public static AuthConstants getDelegate(VpnManager instance) {
        return instance.mDelegate;
    }

    public static String getTag() {
        return TAG;
    }

    public static void stopL3vpnFor(VpnManager instance) {
        instance.stopL3vpnService();
    }

    public static boolean prepareL3vpnFor(VpnManager instance) {
        return instance.prepareL3vpn();
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        public final String TAG = MessageHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            // Every branch that calls the delegate needs init to have set it first, because
            // getDelegate dereferences it without a null check.
            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                    FileLogger.debug(TAG,"msg vpn result is " + msg.arg1 + ", authType is "
                            + msg.arg2);
                    // Result 1 comes from a successful service check and makes login possible.
                    if (msg.arg1 == 1) {
                        setStatus(STATUS_INIT_OK);
                    }
                    if (msg.arg1 == 2) {
                        // A result of 2 with auth type 17 means logged in: status 5 is set first
                        // because prepareL3vpn and isVpnSupported both refuse any other status,
                        // and then the old L3VPN service is stopped before time query binding and
                        // a new start.
                        if (msg.arg2 == 17) {
                            setStatus(5);
                            stopL3vpnFor(VpnManager.this);
                            prepareL3vpnFor(VpnManager.this);
                            isVpnSupported();
                        } else {
                            setStatus(4);
                        }
                    }
                    // Failure -1 resets to ready unless it came from auth type 3; the checker's
                    // failure -2 matches no branch here, so the status stays as it was and only
                    // the delegate is told.
                    if ((msg.arg1 == -1)
                            && (msg.arg2 != 3)) {
                        setStatus(STATUS_INIT_OK);
                    }
                    if ((msg.arg1 == 3)
                            || (msg.arg1 == 4)) {
                        setStatus(STATUS_INIT_OK);
                    }
                    getDelegate(VpnManager.this).onResult(msg.arg1, msg.arg2);
                    break;
                case MSG_STATUS_UPDATE:
                    getDelegate(VpnManager.this).onStatus(msg.arg1, msg.arg2);
                    break;
                case MSG_RND_CODE:
                    FileLogger.debug(TAG,"msg vpn rndcode callback, data is " + msg.obj);
                    getDelegate(VpnManager.this).onMessage((byte[]) msg.obj);
                    break;
                // Message 6 retries the password login with the stored name, password and random
                // code.
                case 6:
                    retryPasswordLogin(1);
                    break;
                case 2:
                    // Result -3 on message 2 sets status 5 before the delegate hears of it; any
                    // other result on message 2 is forwarded without a status change.
                    if (msg.arg1 == -3) {
                        setStatus(5);
                        getDelegate(VpnManager.this).onResult(msg.arg1, msg.arg2);
                        return;
                    }
                    getDelegate(VpnManager.this).onResult(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the service check on a background thread so the network call stays off the main thread,
     * and reports only through the handler it was given.
     */
    private class ServiceVersionChecker extends Thread {

        public Handler mHandler = null;

        public ServiceVersionChecker(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void run() {
            String host = (String) SettingsStore.getInstance().getGlobal("global_host");
            String url = host + SERVICE_VERSION_PATH;
            HttpConnect http = new HttpConnect();
            String ret = null;
            try {
                // Any exception is logged and leaves ret null, which the check below treats the
                // same as an empty reply.
                ret = http.j(url, null);
            } catch (Exception e) {
                FileLogger.warn(VpnManager.getTag(),String.format("request service exception:%s", url), e);
            }
            if ((ret != null) && (!ret.equals(""))) {
                RemoteConfig.getInstance().loadSection(1, ret);
                // preAuthData belongs to the outer manager, so a later call sees the value from
                // the most recent successful reply.
                preAuthData = Authentication.create(1).FV();
                if (preAuthData == null) {
                    FileLogger.warn(VpnManager.getTag(),"fail to preAuth.");
                }
            } else {
                FileLogger.warn(VpnManager.getTag(),"fail to get service version.");
            }
            // Success needs a non-empty reply and non-null pre-auth data; for example, a reply
            // with null pre-auth data still posts -2, 17.
            Message m = (ret != null) && (!ret.equals("")) && (preAuthData != null)
                    ? mHandler.obtainMessage(MSG_LOGIN_RESULT, 1, 17)
                    : mHandler.obtainMessage(MSG_LOGIN_RESULT, -2, 17);

            mHandler.sendMessage(m);
        }
    }
}
