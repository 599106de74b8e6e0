/*
 * Implements IfaaManagerBaseV4 by forwarding each call to the shared IfaaService instance. Beyond
 * the V3 calls, it adds getSupportedTypes for a source and getStatus for an auth type. Every
 * method catches any exception, logs it under TAG and then returns a fallback value. The fallback
 * is 0 for int results, null for strings, a zero-length array for array results, and nothing for
 * setProperty.
 */
package fingerprint.impl;

import android.content.Context;
import android.util.Log;

import biometrics.ifaa.service.bridge.core.IfaaService;
import vendor.auth.ifaa.manager.IfaaManagerBaseV4;

public class IfaaManagerImplV4 extends IfaaManagerBaseV4 {
    public static final String TAG = "IFAAManagerImplV4";
    public static IfaaManagerImplV4 instance = null;

    /**
     * Creates one instance on the first call; later calls return the same object.
     */
    public static IfaaManagerImplV4 getInstance() {
        Log.i(TAG, "IFAAManagerImplV4 getInstance");
        if (instance == null) {
            instance = new IfaaManagerImplV4();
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
    public int[] getSupportedTypes(int source) {
        try {
            return IfaaService.getInstance().getSupportedTypes(source);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return new int[0];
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

    @Override
    public int getStatus(int authType) {
        try {
            return IfaaService.getInstance().getStatus(authType);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

}
