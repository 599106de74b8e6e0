package app.bridge;

import android.widget.Toast;

import com.dorvotra.powerapp.service.PowerWindow;

/**
 * Shows the toast once per second for duration seconds, then cancels it. It sleeps, so running it on
 * the UI thread would freeze the UI.
 */
public class ToastCountdownRunnable implements Runnable {
    public final PowerWindow window;
    public final int duration;
    public final Toast toast;
    public int shown;

    public ToastCountdownRunnable(PowerWindow mWindow, int duration, Toast theToast) {
        super();
        this.window = mWindow;
        this.duration = duration;
        this.toast = theToast;
        this.shown = 0;
    }

    @Override
    public void run() {
        // shown is kept across runs, so a second run only cancels the toast.
        while (shown < duration) {
            toast.show();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {

            }
            shown++;
        }
        toast.cancel();
    }
}
