/*
 * Runnable that removes the window activity's splash image view from the activity's layout when
 * run.
 */
package app.ui.handlers;

import com.dorvotra.powerapp.activity.WindowActivity;

public class ViewRemover implements Runnable {
    public final WindowActivity activity;
    public ViewRemover(WindowActivity activity) { this.activity = activity; }
    @Override public void run() {
        WindowActivity.accessLayout(activity).removeView(WindowActivity.accessSplashImage(activity));
    }
}
