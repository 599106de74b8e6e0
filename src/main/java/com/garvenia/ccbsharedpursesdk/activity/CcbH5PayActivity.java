/*
 * Hosts a payment page in a WebView and turns the page's final navigation into a JSON result for
 * the cached listener, then closes. Leaving with Back reports a cancel instead.
 */
package com.garvenia.ccbsharedpursesdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvenia.ccbsharedpursesdk.util.CcbPayUtil;

import org.json.JSONObject;

/**
 * 钱包支付页：加载二维码地址（httpUrl）；页面跳转到带ERRCODE的地址即为支付结果，返回键为取消支付
 */
public class CcbH5PayActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Any hierarchical URL with an ERRCODE query parameter counts as the result.
                // Opaque URIs such as mailto are skipped, because they have no query to read.
                if (uri.isHierarchical() && uri.getQueryParameter("ERRCODE") != null) {
                    JSONObject json = new JSONObject();
                    try {
                        for (String name : uri.getQueryParameterNames()) {
                            // Every query parameter is copied as a string, so
                            // ?ERRCODE=000000&SUCCESS=true becomes
                            // {"ERRCODE":"000000","SUCCESS":"true"}; a repeated name keeps its
                            // first value.
                            json.put(name, uri.getQueryParameter(name));
                        }
                    } catch (Exception ignored) {
                    }
                    CcbPayUtil.getInstance().onSendResultMsg(json.toString());
                    finish();
                    // Returning true stops the WebView from loading the result URL; other URLs
                    // return false and load normally.
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("httpUrl"));
    }

    @Override
    public void onBackPressed() {
        // Code 1 with a cancel message goes out before the activity closes.
        CcbPayUtil.getInstance().onSendMessage("1", "取消支付");
        super.onBackPressed();
    }
}
