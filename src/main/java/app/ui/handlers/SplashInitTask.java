/*
 * Startup work for the splash activity that first cancels its countdown. It reads a minimum splash
 * duration from resources, takes a notification parameter from the intent extra or else the
 * intent's URI query, and either hands it to an open window as a shell command or saves it to
 * storage. It then starts the push service, waits out the rest of the duration when a splash is
 * pending, checks the HTML assets and sends message 0 to the splash handler.
 */
package app.ui.handlers;

import android.content.Intent;

import app.shell.HtmlAssetUpdater;
import app.download.MainApplication;
import app.ui.Logger2;

import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;

public class SplashInitTask implements Runnable {
    public final SplashActivity activity;
    public SplashInitTask(SplashActivity activity) { this.activity = activity; }
    @Override
    public void run() {
        SplashActivity.getCountDownTimer(activity).cancel();
        String notifyParam;
        int nSplashSleep;
        MainApplication app = (MainApplication) activity.getApplication();
        // Without the resource the minimum duration is 0; a non-numeric value makes parseInt
        // throw.
        Integer nID = app.getRService().getRID("R.string.splash_sleep");
        if (nID != null) {
            nSplashSleep = Integer.parseInt(activity.getString(nID));
        } else {
            nSplashSleep = 0;
        }
        SplashActivity.getLogger().debug("here is log");
        long nStartTime = System.currentTimeMillis();
        String notifyParam2 = activity.getIntent().getStringExtra("POWER_NOTIFY_MESSAGE_PARAM");
        if (notifyParam2 == null) {
            notifyParam = "";
        } else {
            notifyParam = notifyParam2;
        }
        Logger2.debug("debug", "debugpushmsg: notifyparam:" + notifyParam);
        if (activity.getIntent().getData() != null) {
            Logger2.debug("debug", "dataString: notifyparam:" + activity.getIntent().getData().getQuery());
            // The URI query is used only when the extra is missing or empty; a URI ending in ?id=5
            // supplies id=5.
            if (notifyParam.equals("")) {
                notifyParam = activity.getIntent().getData().getQuery();
            }
        }
        if (notifyParam != null && !"".equals(notifyParam)) {
            WindowActivity window = (WindowActivity) app.getServiceManager().getActivity(1);
            Logger2.debug("debug", "debugpushmsg: windowactivity:" + window);
            if (window != null) {
                // the parameter comes from outside the app, keep it inside the JS string literal
                String escapedParam = notifyParam.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                window.enqueueExecScript("root", "javascript:window._PowerWindow.onShellCommand('" + escapedParam + "')");
                // With an open window the parameter is delivered directly, so no minimum splash
                // wait is kept.
                nSplashSleep = 0;
            } else {
                PowerStorage storage = (PowerStorage) app.getServiceManager().getService("pexStorage");
                storage.init(activity);
                // Without a window the parameter is stored under the same key name as the intent
                // extra.
                storage.setItem(0, "POWER_NOTIFY_MESSAGE_PARAM", notifyParam);
            }
        }
        Intent pushService = new Intent();
        pushService.setAction(activity.getPackageName() + ".PushService");
        pushService.setPackage(activity.getPackageName());
        activity.startService(pushService);
        if (SplashActivity.isSplashPending()) {
            // Only the remaining time is slept: a 3000 ms minimum after 1200 ms of work sleeps
            // 1800 ms, and zero or less means no sleep.
            long nSleep = ((long) nSplashSleep) - (System.currentTimeMillis() - nStartTime);
            if (nSleep > 0) {
                try {
                    Thread.sleep(nSleep);
                } catch (InterruptedException e) {
                    Logger2.logException(e);
                }
            }
        }
        HtmlAssetUpdater.checkHtmlVersion(activity);
        // Message 0 is sent only after the asset check returns; the handler then picks between the
        // first-open dialog and the window.
        SplashActivity.getHandler(activity).obtainMessage(0).sendToTarget();
    }
}
