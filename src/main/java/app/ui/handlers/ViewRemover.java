package app.ui.handlers;

import com.dorvotra.powerapp.activity.WindowActivity;

public class ViewRemover implements Runnable {
    public final WindowActivity activity;
    public ViewRemover(WindowActivity activity) { this.activity = activity; }
    @Override public void run() {
        WindowActivity.getRootLayout(activity).removeView(WindowActivity.getSplashImage(activity));
    }
}
