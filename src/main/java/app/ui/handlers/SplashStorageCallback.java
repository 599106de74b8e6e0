/*
 * Agreement callback for the privacy popup on the splash activity: it sets the first-open flag
 * false, initializes third-party components and opens the window.
 */
package app.ui.handlers;

import app.download.MainApplication;
import app.popup.PrivacyPopup;

import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.service.PowerStorage;

public class SplashStorageCallback implements PrivacyPopup.AgreeCallback {
    public final SplashActivity activity;
    public SplashStorageCallback(SplashActivity activity) { this.activity = activity; }
    @Override public void onAgree() {
        MainApplication app = (MainApplication) activity.getApplication();
        ((PowerStorage) app.getServiceManager().getService("pexStorage")).setBoolItem(0, SplashActivity.getFirstOpenKey(), false);
        app.initThirdParty();
        SplashActivity.launchWindow(activity);
    }
}
