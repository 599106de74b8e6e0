package ifaa.ui.callback;

import com.valmeza.ifaa.activity.FaceAuthActivity;

/**
 * Runs when the success ring has been shown: closes the face dialog.
 */
public class FaceAuthSuccessHandler implements Runnable {
    public final FaceAuthActivity.StatusReceiver receiver;
    public final FaceAuthActivity activity;

    public FaceAuthSuccessHandler(FaceAuthActivity.StatusReceiver receiver, FaceAuthActivity activity) {
        this.receiver = receiver;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
