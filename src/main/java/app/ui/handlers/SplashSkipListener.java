/*
 * Skip-button listener that calls the countdown timer's onFinish directly, ending the splash wait
 * early instead of waiting for the timer.
 */
package app.ui.handlers;

import android.view.View;

import com.dorvotra.powerapp.activity.SplashActivity;

public class SplashSkipListener implements View.OnClickListener {
    public final SplashActivity activity;
    public SplashSkipListener(SplashActivity activity) { this.activity = activity; }
    @Override
    public void onClick(View v) { SplashActivity.getCountDownTimer(activity).onFinish(); }
}
