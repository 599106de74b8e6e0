package sdk.live.core.ui.callback;

import com.dravelin.ivs.easy.app.LiveDetectActivity;

/**
 * Progress of one action: 1000 steps of progressValue ms each (the action timeout in seconds).
 * Ends when the activity stops it, replaces it, or resets progressValue on a pass; when the bar is
 * full the check fails with code 4 (动作检测超时失败).
 */
public class DetectThread extends Thread {

    public final LiveDetectActivity activity;

    public DetectThread(LiveDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (LiveDetectActivity.isRunning(activity) && LiveDetectActivity.getThread(activity) == this) {
            int stepMs = LiveDetectActivity.getProgressValue(activity);
            if (stepMs <= 0) {
                return;
            }
            try {
                Thread.sleep(stepMs);
            } catch (InterruptedException e) {
                return;
            }
            if (LiveDetectActivity.getThread(activity) != this) {
                return;
            }
            int progress = LiveDetectActivity.getAndIncrementActionProgress(activity) + 1;
            LiveDetectActivity.getProgressBar(activity).setProgress(progress);
            if (progress >= 1000) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeout();
                    }
                });
                return;
            }
        }
    }

    private void timeout() {
        if (LiveDetectActivity.getThread(activity) != this) {
            return;
        }
        BackClickListener.endCheck(activity, 4);
    }
}
