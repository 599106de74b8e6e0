package com.dorvotra.powerapp.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.dorvotra.powerapp.activity.WindowActivity;

import g.b.c.c_2;
import g.b.c.f_2;
import app.shell.ActivityProvider;
import app.download.MainApplication;

/**
 * Sends location updates to the page through PowerGPS.onChange; at most one client runs at a time.
 */
public class PowerLocation extends ActivityProvider implements c_2 {

    public f_2 locationClient;
    public boolean started = false;
    public int activityId = -1;

    @JavascriptInterface
    public void openLocation(int activityId) {

        // A second open stops the running client first, so only one client keeps delivering
        // updates.
        if (started)
            closeLocation(activityId);

        this.activityId = activityId;

        LocationClientOption option = new LocationClientOption();
        option.a(LocationClientOption.LocationMode.Hight_Accuracy);
        option.Fj("gcj02");
        option.Hh(5000);
        option.Bd(true);

        locationClient = new f_2(getActivity(activityId));
        locationClient.a(option);
        locationClient.a(this);

        locationClient.start();
        started = true;
    }

    @JavascriptInterface
    public void closeLocation(int activityId) {

        // closeLocation ignores its argument, and a call while nothing is started does nothing.
        if (started) {
            locationClient.stop();
            started = false;
        }
    }

    @Override
    public void a(BDLocation location) {

        // activityId stays -1 until openLocation runs; updates before then are dropped.
        if (activityId == -1) {
            return;
        }

        location.fI();

        WindowActivity activity = (WindowActivity) getActivity(activityId);

        // Updates are dropped once the page's activity or WebView can no longer be found.
        if (activity == null) {
            return;
        }

        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        if (webView == null) {
            return;
        }

        // Latitude and longitude go in as bare numbers; the other three values are wrapped in
        // single quotes.
        String js = "javascript:PowerGPS.onChange("
                + location.getLatitude() + ","
                + location.getLongitude() + ",'"
                + location.cI() + "','"
                + location.fI() + "','"
                + location.JB() + "');";

        activity.enqueueExecScriptOnView(webView, js);
    }
}
