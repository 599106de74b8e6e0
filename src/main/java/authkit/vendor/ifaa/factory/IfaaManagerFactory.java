package authkit.vendor.ifaa.factory;

import android.content.Context;

import org.ifaa.android.manager.IFAAManager;

import fingerprint.impl.IfaaManagerImplV4;

/**
 * The IFAA manager of the device when the ROM has no factory of its own: the newest vendor adapter.
 */
public class IfaaManagerFactory {
    public static IFAAManager getManager(Context context) {
        return IfaaManagerImplV4.getInstance();
    }
}
