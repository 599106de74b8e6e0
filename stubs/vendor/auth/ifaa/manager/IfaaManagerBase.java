// Stand-in for the vendor IFAA manager base class (version 2+ command path).
package vendor.auth.ifaa.manager;

import android.content.Context;

import org.ifaa.android.manager.IFAAManager;

public abstract class IfaaManagerBase extends IFAAManager {
    public abstract byte[] processCommand(Context context, byte[] cmd);
}
