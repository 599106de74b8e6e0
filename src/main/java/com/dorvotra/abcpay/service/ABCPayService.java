/*
 * JavaScript bridge that opens a bank payment app from a web page and sends its state back to the
 * page. callBank saves the caller's activity id in a field and launches the app. notifyState later
 * reuses that saved id to find the same window and web view. It then runs PowerABCPay.onState
 * there, so it only works after callBank has been called.
 */
package com.dorvotra.abcpay.service;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorvotra.powerapp.ABCPayEntryActivity;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.launcher.core.AppLauncher;
import app.download.MainApplication;
import app.shell.ActivityProvider;

public class ABCPayService extends ActivityProvider {

    /**
     * Holds the id from the latest callBank call, and notifyState reads it. A second callBank call
     * replaces it, so any later state goes to the newest caller.
     */
    public int activityId;


    /**
     * Exposed to the page's JavaScript, which passes its own activity id and the payment
     * parameter.
     */
    @JavascriptInterface
    public void callBank(int activityId, final String param) {
        this.activityId = activityId;

        new ABCPayEntryActivity();
        WindowActivity activity = (WindowActivity)getActivity(this.activityId);

        try {
            if (AppLauncher.isAppInstalled(activity)) {
                // Opens the named entry activity in the given package, passing the action "pay"
                // and the page's parameter unchanged.
                AppLauncher.launchApp(activity, "com.dorvotra.zhsw",
                        "com.dorvotra.powerapp.ABCPayEntryActivity", "pay", param);
            } else {
                Toast.makeText(activity, "没安装农行掌银，或已安装农行掌银版本不支持", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e1) {
            // Any failure to check for or launch the app is shown to the user as a toast with the
            // exception message, not rethrown.
            Toast.makeText(activity, e1.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void notifyState(String state) {
        WindowActivity activity = (WindowActivity)getActivity(this.activityId);
        activity
                .enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(this.activityId),
                        "javascript:PowerABCPay.onState('" + escapeForJs(state) + "');");
    }

    // keeps the value inside the single-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        // Backslashes are escaped first so the ones added for quotes are not doubled again. For
        // example, O'Re\ly becomes O\'Re\\ly. A null state becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
