/*
 * Acts as a process-wide singleton that picks a concrete VpnAuth backend during init and then
 * forwards every other interface call to it. init must run first, because delegate stays null
 * until initWithModule assigns it.
 */
package app.vpn.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.sangfor.ssl.SFException;

import app.vpn.auth2.VpnManager;
import app.vpn.auth.sdk.VpnAuthImpl;

public class VpnAuthManager implements VpnAuth {

    public static final String TAG = "c";

    /**
     * Shared by every caller and created lazily under the class lock in getInstance.
     */
    public static VpnAuthManager instance;

    public static final int MODULE_NONE = 0;

    public static final int MODULE_DEFAULT = MODULE_NONE + 1;

    public static final int MODULE_L3VPN = MODULE_DEFAULT + 1;

    /**
     * Holds MODULE_NONE until initWithModule succeeds, so callers can use it to tell whether init
     * has completed.
     */
    public int authModule = MODULE_NONE;

    /**
     * Calls made before init dereference this null field and throw NullPointerException.
     */
    public VpnAuth delegate = null;

    public static VpnAuthManager getInstance() {
        synchronized (VpnAuthManager.class) {
            if (instance == null) {
                instance = new VpnAuthManager();
            }
            return instance;
        }
    }

    @Override
    public boolean login(int authType) {
        return delegate.login(authType);
    }

    @Override
    public boolean logout() {
        return delegate.logout();
    }

    @Override
    public int queryStatus() {
        return delegate.queryStatus();
    }

    public int getAuthModule() {
        return authModule;
    }

    @Override
    public void init(Context context, AuthConstants listener) throws SFException {
        // shouldUseFallback always returns false, so the choice depends on API level alone.
        // Devices below 14 get MODULE_DEFAULT, and all others get MODULE_L3VPN.
        if (Build.VERSION.SDK_INT < 14 || shouldUseFallback())
            initWithModule(context, listener, MODULE_DEFAULT);
        else
            initWithModule(context, listener, MODULE_L3VPN);
    }

    @Override
    public boolean initVpn(long addr, int port) {
        return delegate.initVpn(addr, port);
    }

    @Override
    public String getError() {
        return delegate.getError();
    }

    @Override
    public boolean setLoginParam(String key, String value) {
        return delegate.setLoginParam(key, value);
    }

    @Override
    public boolean cancelLogin() {
        return delegate.cancelLogin();
    }

    public static boolean shouldUseFallback() {
        return false;
    }

    @Override
    public int getRandCode() {
        return delegate.getRandCode();
    }

    @Override
    public boolean isVpnSupported() {
        return delegate.isVpnSupported();
    }

    @Override
    public boolean quit() {
        return delegate.quit();
    }


    /**
     * Any other module value throws before either field changes, and the L3VPN path also throws
     * unless the context is an Activity.
     */
    public void initWithModule(Context context, AuthConstants listener, int module) throws SFException {
        switch (module) {
            case MODULE_DEFAULT:
                delegate = VpnAuthImpl.getAuthInstance();
                break;

            case MODULE_L3VPN:
                if (!(context instanceof Activity))
                    throw new SFException("Can't Start L3vpn because context is not ACTIVITY!");
                delegate = VpnManager.getInstance();
                break;

            default:
                throw new SFException("Unknow auth module. Can't init SangforAuth.");
        }
        // authModule is recorded before delegate.init runs, so if that call throws, the module
        // stays set to the chosen value.
        authModule = module;
        delegate.init(context, listener);
    }

}
