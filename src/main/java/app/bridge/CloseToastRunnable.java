/*
 * Runnable that asks the window to close the toast with the stored id, so the close can be posted
 * to a thread's queue.
 */
package app.bridge;

import com.dorvotra.powerapp.service.PowerWindow;

public class CloseToastRunnable implements Runnable {
    public final PowerWindow window;
    public final int toastId;

    public CloseToastRunnable(PowerWindow mWindow, int id) {
        super();
        this.window = mWindow;
        this.toastId = id;
    }

    @Override
    public void run() {
        window.closeToast(toastId);
    }
}
