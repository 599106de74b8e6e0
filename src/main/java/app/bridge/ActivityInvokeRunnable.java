/*
 * Runnable that carries a status-bar request to a WindowActivity. When it runs, run() passes the
 * stored message as the color argument, together with the visibility flag, to setStatusBarColor,
 * so the call can be posted and executed later on whichever thread runs it.
 */
package app.bridge;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class ActivityInvokeRunnable implements Runnable {
    public final PowerWindow window;
    public final WindowActivity activity;
    public final String message;
    public final boolean visible;

    public ActivityInvokeRunnable(PowerWindow window, WindowActivity activity, String message, boolean visible) {
        super();
        this.window = window;
        this.activity = activity;
        this.message = message;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.setStatusBarColor(message, visible);
    }
}
