// Stand-in for the runtime-permission library's request builder (the library is not served here).
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionRequest {

    private final Context context;
    private final List<String> permissions = new ArrayList<String>();
    private PermissionInterceptor interceptor = new PermissionInterceptor() {
    };

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public PermissionRequest interceptor(PermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(PermissionCallback callback) {
        // This stub casts the context straight to Activity, so any other context throws
        // ClassCastException; the library first unwraps it to find the Activity.
        Activity activity = (Activity) context;
        if (getDenied(activity, permissions).isEmpty()) {
            interceptor.grantedPermissionRequest(activity, permissions, permissions, true, callback);
            interceptor.finishPermissionRequest(activity, permissions, true, callback);
            return;
        }
        interceptor.launchPermissionRequest(activity, permissions, callback);
    }

    public static List<String> getDenied(Context context, List<String> names) {
        List<String> denied = new ArrayList<String>();
        for (String name : names) {
            // Every name is checked with Context.checkSelfPermission alone, which needs API 23 and
            // reports special permissions such as MANAGE_EXTERNAL_STORAGE as denied; the library
            // checks those separately.
            if (context.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) denied.add(name);
        }
        return denied;
    }

    /** Opens the app's settings page; the callback hears whether the permissions are granted when the app comes back. */
    public static void startPermissionActivity(Activity activity, List<String> names, PermissionPageCallback callback) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
        activity.getApplication().registerActivityLifecycleCallbacks(new SettingsReturnWatcher(activity, names, callback));
    }
}
