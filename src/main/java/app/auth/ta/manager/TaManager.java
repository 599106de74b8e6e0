package app.auth.ta.manager;

import android.content.Context;

import app.zenletra.bridge.IfaaBridge;

/**
 * The session with the trusted application, held through IfaaBridge's IFAA manager.
 */
public class TaManager {
    public static TaManager instance;
    public final Context context;

    public TaManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaManager(context);
        }
        return instance;
    }

    public boolean isSupported() {
        return IfaaBridge.initManager(context);
    }

    /**
     * The manager's interface version; the command path IfaaBridge takes depends on it.
     */
    public int getHandle() {
        return IfaaBridge.initManager(context) ? IfaaBridge.ifaaManager.getVersion() : 0;
    }

    public String getDeviceModel() {
        return IfaaBridge.getDeviceModel2(context);
    }
}
