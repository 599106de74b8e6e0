/*
 * Adapts the IFAAManager interface by forwarding each call to the shared IfaaService instance.
 * Each method catches any exception and logs it under TAG instead of throwing. It then returns a
 * fallback value: 0 for numeric results or null for the device model.
 */
package fingerprint.impl;

import android.content.Context;
import android.util.Log;

import org.ifaa.android.manager.IFAAManager;

import biometrics.ifaa.service.bridge.core.IfaaService;

public class IfaaManagerImpl extends IFAAManager {
    public static final String TAG = "IFAAManagerImpl";
    public static IfaaManagerImpl instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls; the log
     * line runs on every call.
     */
    public static IfaaManagerImpl getInstance() {
        Log.i(TAG, "IFAAManagerImpl getInstance");
        if (instance == null) {
            instance = new IfaaManagerImpl();
        }
        return instance;
    }

    @Override
    public int startBIOManager(Context context, int source) {
        try {
            return IfaaService.getInstance().startBioManager(source);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // A 0 here looks the same to the caller as a real 0 returned by startBioManager.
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
