package app.bridge;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

/**
 * Wraps a status bar style change as a Runnable; visible is passed unchanged to setLightStatusBar.
 */
public class SetWindowStateRunnable implements Runnable {

    public final PowerWindow window;
    public final WindowActivity activity;
    public final boolean visible;

    public SetWindowStateRunnable(PowerWindow mWindow, WindowActivity wa, boolean v) {
        super();
        this.window = mWindow;
        this.activity = wa;
        this.visible = v;
    }

    @Override
    public void run() {
        activity.manipulateStatusBar(visible);
    }
}
