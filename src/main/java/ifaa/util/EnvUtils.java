/*
 * Static helpers for empty-string and runtime-permission checks, plus the choice between TEE and
 * compatible mode, which reads the flag that IfaaPrefs stores.
 */
package ifaa.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class EnvUtils {
    public static final int ENV_TEE = 1;
    public static final int ENV_COMPAT = 0;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getSecret(Context context) {
        return "com.valmeza.ifaa";
    }

    /**
     * ENV_COMPAT once a TEE failure was recorded, ENV_TEE otherwise.
     */
    public static int getEnvironment(Context context) {
        // Any stored value other than the exact flag yields ENV_TEE, including the default
        // returned when nothing was ever saved.
        return "FLAG_TEE_UNAVAILABLE".equals(new IfaaPrefs(context).getIsIfaa()) ? ENV_COMPAT : ENV_TEE;
    }
}
