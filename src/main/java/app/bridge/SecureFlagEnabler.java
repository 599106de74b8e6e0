/*
 * Sets FLAG_SECURE on the activity's window, so its content is kept out of screenshots and
 * non-secure displays; SecureFlagDisabler undoes it.
 */
package app.bridge;

import android.app.Activity;
import android.view.WindowManager;

import com.dorvotra.powerapp.service.PowerWidgetOne;

public class SecureFlagEnabler implements Runnable {
    public final PowerWidgetOne widget;
    public final Activity activity;

    public SecureFlagEnabler(PowerWidgetOne widget, Activity activity) {
        this.widget = widget;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passing the flag as both value and mask sets that one bit and leaves the other window
        // flags as they are.
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
