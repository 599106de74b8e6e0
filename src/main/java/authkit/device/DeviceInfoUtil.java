/*
 * Decides which biometric types the device offers and hands out one cached DeviceAuthenticator per
 * supported type. isTypeSupported is checked on every lookup, so a type that stops being supported
 * yields null even when an instance is cached.
 */
package authkit.device;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.valmeza.ifaa.IFAAAuthTypeEnum;

import org.ifaa.android.manager.IFAAManager;

import java.util.HashMap;
import java.util.Map;

import app.auth.device.ContextHolder;
import app.auth.ta.manager.TaManager;
import authkit.api.Authenticator;
import authkit.vendor.ifaa.factory.IfaaManagerFactory;

/**
 * Finds the device's authenticators: one DeviceAuthenticator per supported type.
 */
public class DeviceInfoUtil {
    /**
     * Keyed by type; it is written only inside the synchronized getAuthenticator, which keeps a
     * single instance per type.
     */
    public static final Map<Integer, DeviceAuthenticator> AUTHENTICATORS = new HashMap<>();

    /**
     * Null when the type is not supported. env (EnvUtils.getEnvironment) is read again by the
     * authenticator at each operation.
     */
    public static synchronized Authenticator getAuthenticator(Context context, int type, int env) {
        if (!isTypeSupported(context, type)) {
            return null;
        }
        DeviceAuthenticator authenticator = AUTHENTICATORS.get(type);
        if (authenticator == null) {
            // The application context is kept so that the cached instance holds no activity. The
            // first caller's context for a type is the one used from then on.
            authenticator = new DeviceAuthenticator(context.getApplicationContext(), type);
            AUTHENTICATORS.put(type, authenticator);
        }
        return authenticator;
    }

    public static void initialize(Context context) {
        ContextHolder.getInstance().setContext(context);
        // The return value is discarded; ContextHolder is filled first, before the
        // trusted-application manager is touched.
        TaManager.getInstance(context).isSupported();
    }

    /**
     * The IFAA manager's type mask decides; fingerprint is also supported by the platform sensor.
     */
    public static boolean isTypeSupported(Context context, int type) {
        IFAAManager manager = IfaaManagerFactory.getManager(context);
        // The manager's mask is ANDed with the type, so any shared bit counts as support. A
        // fingerprint type missing from the mask still falls through to the platform sensor check.
        if (manager != null && (manager.getSupportBIOTypes(context) & type) != 0) {
            return true;
        }
        if (type == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue()) {
            FingerprintManager fm = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return fm != null && fm.isHardwareDetected();
        }
        return false;
    }

    public static String getDeviceInfo(Context context, String extra) {
        // Fields are joined by semicolons: brand, model and SDK 29 with extra "x" give
        // BRAND;MODEL;29;x. A null extra leaves out the last field and its separator.
        return Build.BRAND + ";" + Build.MODEL + ";" + Build.VERSION.SDK_INT + (extra == null ? "" : ";" + extra);
    }
}
