/*
 * Message handler on the splash activity that runs steps other threads request by message code.
 * Code 0 routes the user onward, code 1 creates a non-cancelable first-run progress dialog and
 * stores it on the activity, and code 2 dismisses and clears it; other codes are ignored.
 */
package app.ui.handlers;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import app.download.MainApplication;

import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.service.PowerStorage;

public class SplashHandler extends Handler {
    public final SplashActivity activity;
    public SplashHandler(SplashActivity activity) { this.activity = activity; }
    @Override
    public void handleMessage(Message msg) {
        MainApplication app = (MainApplication) activity.getApplication();
        switch (msg.what) {
            case 0:
                // While storage holds true for the first-open key the activity's dialog is shown
                // instead of the window; SplashStorageCallback sets the key false on agreement.
                if (((PowerStorage) app.getServiceManager().getService("pexStorage")).getBoolItem(0, SplashActivity.getFirstOpenKey())) {
                    activity.showDialog();
                } else {
                    SplashActivity.launchWindow(activity);
                }
                return;
            case 1:
                SplashActivity.setProgressDialog(activity, new ProgressDialog(activity));
                SplashActivity.getProgressDialog(activity).setMessage("首次运行初始化中...");
                SplashActivity.getProgressDialog(activity).setIndeterminate(true);
                SplashActivity.getProgressDialog(activity).setCancelable(false);
                SplashActivity.getProgressDialog(activity).show();
                return;
            case 2:
                // The null check makes code 2 harmless if it arrives before code 1 or twice.
                if (SplashActivity.getProgressDialog(activity) != null) {
                    SplashActivity.getProgressDialog(activity).dismiss();
                    SplashActivity.setProgressDialog(activity, null);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
