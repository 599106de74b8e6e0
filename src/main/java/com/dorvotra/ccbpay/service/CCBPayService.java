/*
 * JavaScript bridge that opens an in-app payment web view for a URL and sends its result back to
 * the calling page. callPay saves the activity id and registers this object as the SDK's result
 * listener. It then starts SDKWebViewActivity. The SDK later calls getSDKResult, which uses the
 * saved id to run PowerCCBPay.onState in that activity's web view.
 */
package com.dorvotra.ccbpay.service;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import renvevex.ccb.llbt.ccbpaylibrary.SDKWebViewActivity;
import renvevex.ccb.llbt.ccbpaylibrary.utils.PayResultCallback;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.MainApplication;
import app.shell.ActivityProvider;

public class CCBPayService extends ActivityProvider implements PayResultCallback {

    public int activityId;


    @JavascriptInterface
    public void callPay(int activityId,final String url) {
        this.activityId =activityId;
        // The listener is registered through a static method on the activity class. It must be set
        // before the activity starts so a result can reach getSDKResult.
        SDKWebViewActivity.setListener(this);
        Intent intent = new Intent();
        // The SDK activity reads the payment page address from the "url" extra.
        intent.putExtra("url", url);

        intent.setClass(getActivity(activityId), SDKWebViewActivity.class);
        getActivity(activityId).startActivity(intent);
    }

    /**
     * Called by the payment SDK with the result state. It goes to the web view of the activity id
     * saved by the latest callPay.
     */
    @Override
    public void getSDKResult(String state) {
        WindowActivity activity = (WindowActivity)getActivity(this.activityId);
        activity
                .enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(this.activityId),
                        "javascript:PowerCCBPay.onState('" + escapeForJs(state) + "');");
    }

    // keeps the value inside the single-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        // Escapes backslashes first, then quotes and line breaks. A state such as a'b therefore
        // becomes a\'b and cannot end the quoted argument early.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
