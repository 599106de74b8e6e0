package app.permission;

import android.content.Context;

import compat.support.core.content.PermissionCompat;

/**
 * Static helper that reduces a permission check to a single boolean.
 */
public class PermissionUtils {
    public static boolean checkPermission(Context context, String permission) {
        // True only when the status equals 0. Any other status counts as not granted.
        return PermissionCompat.permissionStatus(context, permission) == 0;
    }
}
