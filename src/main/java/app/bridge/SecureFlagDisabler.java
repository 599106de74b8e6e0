/*
 * Clears FLAG_SECURE on the activity's window, which allows screenshots and screen capture again.
 * As a Runnable, it can be handed to the UI thread that owns the window.
 */
package app.bridge;

import android.app.Activity;
import android.view.WindowManager;

import com.dorvotra.powerapp.service.PowerWidgetOne;

public class SecureFlagDisabler implements Runnable {
    public final PowerWidgetOne widget;
    public final Activity activity;

    public SecureFlagDisabler(PowerWidgetOne widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
