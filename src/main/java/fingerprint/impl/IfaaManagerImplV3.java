/*
 * Implements IfaaManagerBaseV3 by forwarding each call to the shared IfaaService instance. It
 * extends the V2 set of calls with setProperty and getProperty, both keyed by a key type and a key
 * name. Each method catches any exception and logs it under TAG. Results then fall back to 0, null
 * or an empty array, and setProperty simply returns.
 */
package fingerprint.impl;

import android.content.Context;
import android.util.Log;

import biometrics.ifaa.service.bridge.core.IfaaService;
import vendor.auth.ifaa.manager.IfaaManagerBaseV3;

public class IfaaManagerImplV3 extends IfaaManagerBaseV3 {
    public static final String TAG = "IFAAManagerImplV3";
    public static IfaaManagerImplV3 instance = null;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static IfaaManagerImplV3 getInstance() {
        Log.i(TAG, "IFAAManagerImplV3 getInstance");
        if (instance == null) {
            instance = new IfaaManagerImplV3();
        }
        return instance;
    }

    @Override
    public int startBIOManager(Context context, int source) {
        try {
            return IfaaService.getInstance().startBioManager(source);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    @Override
    public int getSupportBIOTypes(Context context) {
        try {
            return IfaaService.getInstance().getSupportBioTypes();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    @Override
    public void setProperty(int keyType, String key, String value) {
        try {
            IfaaService.getInstance().setProperty(keyType, key, value);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public byte[] processCommand(Context context, byte[] cmd) {
        try {
            return IfaaService.getInstance().processCmd(context, cmd);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Returns an empty array rather than null, so callers can read its length directly.
            return new byte[0];
        }
    }

    @Override
    public String getProperty(int keyType, String key) {
        try {
            return IfaaService.getInstance().getProperty(keyType, key);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    @Override
    public String getDeviceModel() {
        try {
            return IfaaService.getInstance().getDeviceModel();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    @Override
    public int getVersion() {
        try {
            return IfaaService.getInstance().getVersion();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }
}
