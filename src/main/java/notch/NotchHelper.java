/*
 * Singleton that reads the display cutout from the decor view's root insets, and every query finds
 * nothing below Android 9. isNotchScreen and requestNotchHeight share that lookup, while
 * setDisplayInNotch lets the window draw into the short-edge cutout area.
 */
package notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import sdk.live.core.ui.callback.NotchCallback;

/**
 * Display cutout ("notch") queries over the platform API (Android 9+).
 */
public class NotchHelper {
    private static final NotchHelper INSTANCE = new NotchHelper();

    public static NotchHelper getInstance() {
        return INSTANCE;
    }

    private static DisplayCutout cutout(Activity activity) {
        // Returning null here makes isNotchScreen false and requestNotchHeight silent on older
        // releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so an early call reports no
        // notch.
        return insets == null ? null : insets.getDisplayCutout();
    }

    public boolean isNotchScreen(Activity activity) {
        return cutout(activity) != null;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void requestNotchHeight(final Activity activity, final NotchCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        // Posting to the decor view runs the lookup later on the UI thread instead of during this
        // call.
        decor.post(new Runnable() {
            @Override
            public void run() {
                DisplayCutout displayCutout = cutout(activity);
                // Without a cutout the callback is never invoked, so callers keep whatever
                // defaults they had.
                if (displayCutout != null) {
                    callback.onNotchHeight(displayCutout.getSafeInsetTop());
                }
            }
        });
    }
}
