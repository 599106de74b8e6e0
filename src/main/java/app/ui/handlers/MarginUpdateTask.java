package app.ui.handlers;

import android.widget.RelativeLayout;

import com.dorvotra.powerapp.activity.WindowActivity;

/**
 * Runs once the first page has had time to draw: drops the 1px bottom margin the root view was
 * added with, so the WebView lays itself out again at full height.
 */
public class MarginUpdateTask implements Runnable {

    private final WindowActivity activity;
    private final RelativeLayout.LayoutParams layoutParams;

    public MarginUpdateTask(WindowActivity activity, RelativeLayout.LayoutParams layoutParams) {
        this.activity = activity;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run() {
        layoutParams.setMargins(0, 0, 0, 0);
        WindowActivity.accessRootRefreshView(activity).setLayoutParams(layoutParams);
    }
}
