/*
 * Receives the splash image URL and loads it into the background image with Glide when one is
 * given, then reveals the countdown label and starts the timer whether or not a URL arrived.
 */
package app.ui.handlers;

import android.text.TextUtils;
import android.view.View;

import app.splash.net.callback.ImageUrlCallback;

import com.bumptech.glide.Glide;
import com.dorvotra.powerapp.activity.SplashActivity;

public class SplashImageCallback implements ImageUrlCallback {
    public final SplashActivity activity;
    public SplashImageCallback(SplashActivity activity) { this.activity = activity; }
    @Override public void onImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Loading is skipped when the activity reports itself unusable or has no background
            // view, avoiding a Glide load into a finished activity or a missing target.
            if (!SplashActivity.isActivityUnusable(activity) && SplashActivity.getBackgroundImage(activity) != null) {
                Glide.with(activity).load(url).into(SplashActivity.getBackgroundImage(activity));
            }
        }
        SplashActivity.getTimeView(activity).setVisibility(View.VISIBLE);
        SplashActivity.getCountDownTimer(activity).start();
    }
}
