/*
 * Reports whether the context holds a permission; 0 is PackageManager.PERMISSION_GRANTED.
 */
package app.permission;

import android.content.Context;

public class PermissionUtils {
    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == 0;
    }
}
