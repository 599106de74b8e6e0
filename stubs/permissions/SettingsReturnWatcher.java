// Stand-in part of the runtime-permission library: tells the settings-page callback the answer on return.
package permissions;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;

class SettingsReturnWatcher implements Application.ActivityLifecycleCallbacks {

    private final Activity activity;
    private final List<String> names;
    private final PermissionPageCallback callback;

    SettingsReturnWatcher(Activity activity, List<String> names, PermissionPageCallback callback) {
        this.activity = activity;
        this.names = names;
        this.callback = callback;
    }

    @Override
    public void onActivityResumed(Activity resumed) {
        if (resumed != activity) return;
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        if (callback == null) return;
        if (PermissionRequest.getDenied(activity, names).isEmpty()) callback.onGranted();
        else callback.onDenied();
    }

    public void onActivityCreated(Activity a, Bundle b) { }
    public void onActivityStarted(Activity a) { }
    public void onActivityPaused(Activity a) { }
    public void onActivityStopped(Activity a) { }
    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
    public void onActivityDestroyed(Activity a) { }
}
