// Stand-in for the device framework's IFAA manager (org.ifaa.android.manager.IFAAManager).
package org.ifaa.android.manager;

import android.content.Context;

public abstract class IFAAManager {
    public abstract int startBIOManager(Context context, int authType);

    public abstract int getSupportBIOTypes(Context context);

    public abstract String getDeviceModel();

    public abstract int getVersion();

    /**
     * Version-1 command path; the stand-in device has no version-1 trusted application.
     */
    public byte[] processCmd(Context context, byte[] cmd) {
        return null;
    }
}
