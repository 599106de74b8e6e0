/*
 * Runnable that applies a stored visibility flag to the activity's status bar through
 * manipulateStatusBar, so the change can be posted and run later on whichever thread runs it.
 */
package app.bridge;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class SetWindowStateRunnable implements Runnable {

    public final PowerWindow window;
    public final WindowActivity activity;
    public final boolean visible;

    public SetWindowStateRunnable(PowerWindow window, WindowActivity activity, boolean visible) {
        super();
        this.window = window;
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.manipulateStatusBar(visible);
    }
}
