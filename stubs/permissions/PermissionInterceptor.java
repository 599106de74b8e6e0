// Stand-in for the runtime-permission library's request interceptor, with the library's default steps.
package permissions;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public interface PermissionInterceptor {

    default void launchPermissionRequest(Activity activity, List<String> all, PermissionCallback callback) {
        PermissionFragment.launch(activity, new ArrayList<String>(all), this, callback);
    }

    default void grantedPermissionRequest(Activity activity, List<String> all, List<String> granted, boolean allGranted, PermissionCallback callback) {
        if (callback != null) callback.onGranted(granted, allGranted);
    }

    default void deniedPermissionRequest(Activity activity, List<String> all, List<String> denied, boolean never, PermissionCallback callback) {
        if (callback != null) callback.onDenied(denied, never);
    }

    default void finishPermissionRequest(Activity activity, List<String> all, boolean skipRequest, PermissionCallback callback) {
    }
}
