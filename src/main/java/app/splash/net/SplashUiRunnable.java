/*
 * Runs on the UI thread to give the splash address to the caller's callback. When that address is
 * empty, it also drops any cached address, so a failed or unusable reply clears the stored image
 * for later launches.
 */
package app.splash.net;

import android.app.Activity;
import android.text.TextUtils;

import app.splash.net.callback.ImageUrlCallback;
import app.splash.constant.SplashConstants;
import app.platform.core.ui.PrefsUtils;

public class SplashUiRunnable implements Runnable {

    public final SplashLoader loader;
    public final ImageUrlCallback callback;
    public final String imageUrl;
    public final Activity activity;

    public SplashUiRunnable(SplashLoader loader, ImageUrlCallback callback, String imageUrl, Activity activity) {
        super();
        this.loader = loader;
        this.callback = callback;
        this.imageUrl = imageUrl;
        this.activity = activity;
    }

    @Override
    public void run() {
        (callback).onImageUrl(imageUrl);
        // An empty result clears the cached splash image
        if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(PrefsUtils.getString(activity, SplashConstants.SPLASH_IMG_KEY))) {
            PrefsUtils.remove(activity, SplashConstants.SPLASH_IMG_KEY);
        }
    }
}
