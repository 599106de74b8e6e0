/*
 * Runnable that logs a debug line and then loads the stored URL into the stored web view when run.
 */
package app.ui.handlers;

import android.webkit.WebView;

import app.ui.Logger2;

public class UrlLoader implements Runnable {
    public WebView mWebView = null;
    public String mUrl = "";
    public UrlLoader(WebView webView, String url) { this.mWebView = webView; this.mUrl = url; }
    @Override public void run() { Logger2.debug("debug", "sizeerr: here load url"); mWebView.loadUrl(mUrl); }
}
