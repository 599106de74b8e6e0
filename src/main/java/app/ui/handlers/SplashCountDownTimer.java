/*
 * Countdown for the splash activity that shows the remaining seconds with a skip label on each
 * tick and, on finish, hides that label and starts the activity's timeout task on a new thread.
 */
package app.ui.handlers;

import android.os.CountDownTimer;
import android.view.View;

import com.dorvotra.powerapp.activity.SplashActivity;

public class SplashCountDownTimer extends CountDownTimer {
    public final SplashActivity activity;
    public SplashCountDownTimer(SplashActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so adding 1 rounds up: 2300 ms left shows 3 and 999 ms shows
        // 1.
        int leftTime = (int) (millisUntilFinished / 1000) + 1;
        SplashActivity.getTimeView(activity).setText(leftTime + "跳过");
    }

    @Override
    public void onFinish() {
        SplashActivity.getTimeView(activity).setVisibility(View.GONE);
        new Thread(SplashActivity.getTimeoutRunnable(activity)).start();
    }
}
