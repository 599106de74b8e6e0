/*
 * Runnable that shows the loading dialog registered under its id in the window's popup dialog map.
 */
package app.bridge;

import app.ui.LoadingDialog2;
import com.dorvotra.powerapp.service.PowerWindow;

public class ShowProgressRunnable implements Runnable {

    public final PowerWindow window;
    public final int dialogId;

    public ShowProgressRunnable(PowerWindow mWindow, int id) {
        super();
        this.window = mWindow;
        this.dialogId = id;
    }

    @Override
    public void run() {
        // The window's lock is held across both the lookup and the show, so the map cannot change
        // between them. An id that is not present is a no-op, and errors from show are ignored.
        synchronized (PowerWindow.getLock(this.window)) {
            if (PowerWindow.getPopupDialogs(this.window).containsKey(dialogId)) {
                LoadingDialog2 loadingDialog = PowerWindow.getPopupDialogs(this.window).get(dialogId);
                try {
                    loadingDialog.show();
                } catch (Exception ignored) {

                }
            }
        }
    }
}
