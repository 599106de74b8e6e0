package app.bridge;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

/**
 * Wraps a status bar colour change as a Runnable; message is the colour value and visible is
 * passed through unchanged.
 */
public class ActivityInvokeRunnable implements Runnable {
    public final PowerWindow window;
    public final WindowActivity activity;
    public final String message;
    public final boolean visible;

    public ActivityInvokeRunnable(PowerWindow pw, WindowActivity wa, String msg, boolean v) {
        super();
        this.window = pw;
        this.activity = wa;
        this.message = msg;
        this.visible = v;
    }

    @Override
    public void run() {
        activity.setStatusBarColor(message, visible);
    }
}
