package app.bridge;

import android.widget.Toast;

import com.dorvotra.powerapp.service.PowerWindow;

/**
 * Shows the toast once per second for dur seconds, then cancels it. It sleeps, so running it on
 * the UI thread would freeze the UI.
 */
public class ToastCountdownRunnable implements Runnable {
    public final PowerWindow window;
    public final int dur;
    public final Toast toast;
    public int n;

    public ToastCountdownRunnable(PowerWindow mWindow, int duration, Toast theToast) {
        super();
        this.window = mWindow;
        this.dur = duration;
        this.toast = theToast;
        this.n = 0;
    }

    @Override
    public void run() {
        // n is kept across runs, so a second run only cancels the toast.
        while (n < dur) {
            toast.show();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {

            }
            n++;
        }
        toast.cancel();
    }
}
