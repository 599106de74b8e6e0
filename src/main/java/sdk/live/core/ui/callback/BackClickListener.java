/*
 * Click listener that ends the liveness check with code 10. Its static endCheck is the shared exit
 * path, and DetectThread also calls it on timeout with code 4.
 */
package sdk.live.core.ui.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravelin.ivs.easy.app.LiveDetectActivity;

/**
 * The back button ends the check with code 10 (检测中断退出).
 */
public class BackClickListener implements View.OnClickListener {

    public final LiveDetectActivity activity;

    public BackClickListener(LiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        endCheck(activity, 10);
    }

    /** Ends the check with errorCode and its text, unless an outcome was already delivered. */
    public static void endCheck(LiveDetectActivity activity, int errorCode) {
        // Stops a second outcome from being delivered when a click and a timeout race.
        if (LiveDetectActivity.isFinished(activity)) {
            return;
        }
        // The flag is set before the work is stopped, so any re-entrant call returns at the guard.
        LiveDetectActivity.setFinished(activity, true);
        LiveDetectActivity.stopProgressThread(activity);
        if (activity.detector != null) {
            activity.detector.stopDetection();
        }
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("errorCode", errorCode);
        b.putString("errorMessage", LiveDetectActivity.errorTextOf(activity, errorCode));
        intent.putExtra("result", b);
        // -1 is Activity.RESULT_OK; the failure travels in the result bundle, not in the result
        // code.
        activity.setResult(-1, intent);
        activity.finish();
    }
}
