package sdk.live.core.ui.callback;

import com.dravelin.ivs.easy.app.LiveDetectActivity;

/**
 * Receives the notch height NotchHelper measured and records it on the activity.
 */
public class NotchCallback {

    public final LiveDetectActivity activity;

    public NotchCallback(LiveDetectActivity activity) {
        this.activity = activity;
    }

    public void onNotchHeight(int height) {
        LiveDetectActivity.setNotchScreen(activity, true);
        LiveDetectActivity.setNotchHeight(activity, height);
    }
}
