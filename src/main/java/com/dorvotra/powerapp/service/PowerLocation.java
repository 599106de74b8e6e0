/*
 * Streams device location from the Baidu location SDK into a page. openLocation stops any running
 * client and builds a new one for the given activity with high-accuracy mode, gcj02 coordinates, a
 * scan span of 5000 and address lookup, with this provider as its listener. Each fix reaches
 * onReceiveLocation, which calls PowerGPS.onChange(lat, lng, 'address', 'city', 'time') on that
 * activity's WebView. The started flag ties openLocation and closeLocation together, so stop is
 * only called on a client that was started.
 */
package com.dorvotra.powerapp.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import app.download.MainApplication;

public class PowerLocation extends ActivityProvider implements BDLocationListener {

    public LocationClient locationClient;
    public boolean started = false;
    /**
     * Stays -1 until openLocation runs, and onReceiveLocation drops fixes while it is -1.
     */
    public int activityId = -1;

    @JavascriptInterface
    public void openLocation(int activityId) {

        // Reopening stops the running client first, and a fresh client is then created every time.
        if (started)
            closeLocation(activityId);

        this.activityId = activityId;

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);

        locationClient = new LocationClient(getActivity(activityId));
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);

        locationClient.start();
        started = true;
    }

    @JavascriptInterface
    public void closeLocation(int activityId) {

        if (started) {
            locationClient.stop();
            started = false;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        if (activityId == -1) {
            return;
        }

        location.getCity();

        WindowActivity activity = (WindowActivity) getActivity(activityId);

        if (activity == null) {
            return;
        }

        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(activityId);
        if (webView == null) {
            return;
        }

        String js = "javascript:PowerGPS.onChange("
                + location.getLatitude() + ","
                + location.getLongitude() + ",'"
                + escapeJs(location.getAddrStr()) + "','"
                + escapeJs(location.getCity()) + "','"
                + location.getTime() + "');";

        activity.enqueueExecScriptOnView(webView, js);
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and line breaks are not
     * doubled again; e.g. C:\x's becomes C:\\x\'s.
     */
    private static String escapeJs(String s) {
        return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
