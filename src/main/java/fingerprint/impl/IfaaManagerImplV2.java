/*
 * Implements IfaaManagerBase by forwarding each call to the shared IfaaService instance, and adds
 * processCommand to the calls that IfaaManagerImpl offers. Every method catches any exception,
 * logs it under TAG and returns a fallback value. The fallback is 0 for numbers, null for the
 * device model and an empty array for command results.
 */
package fingerprint.impl;

import android.content.Context;
import android.util.Log;

import biometrics.ifaa.service.bridge.core.IfaaService;
import vendor.auth.ifaa.manager.IfaaManagerBase;

public class IfaaManagerImplV2 extends IfaaManagerBase {
    public static final String TAG = "IFAAManagerImplV2";
    public static IfaaManagerImplV2 instance = null;

    /**
     * Creates one instance on the first call and hands back the same object afterwards.
     */
    public static IfaaManagerImplV2 getInstance() {
        Log.i(TAG, "IFAAManagerImplV2 getInstance");
        if (instance == null) {
            instance = new IfaaManagerImplV2();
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
    public byte[] processCommand(Context context, byte[] cmd) {
        try {
            return IfaaService.getInstance().processCmd(context, cmd);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return new byte[0];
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
