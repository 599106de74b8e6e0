/*
 * Web view client for the privacy activity that keeps navigation inside the same view, hides the
 * loading dialog when a page finishes, and decides certificate errors by host. For date, expiry,
 * invalid and untrusted errors, hostOf takes the lowercased host from the error's URL, and the
 * load proceeds for the listed domain, its subdomains or one fixed private IP; every other case
 * goes to the default handling.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.LoadingDialog;
import app.ui.Logger2;

import com.dorvotra.powerapp.activity.PrivacyActivity;

import java.util.Locale;

public class PrivacyWebViewClient extends WebViewClient {
    public final PrivacyActivity activity;
    public PrivacyWebViewClient(PrivacyActivity activity) { this.activity = activity; }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps links in this web view rather than handing
        // them to another app.
        view.loadUrl(url);
        return true;
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // LoadingDialog is stopped through a static call, closing whichever loading dialog it
        // currently holds.
        LoadingDialog.stopLoading();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger2.debug("onReceivedSslError", error.toString() + " || " + error.getPrimaryError() + "|| url:" + error.getUrl() + " || " + error.getCertificate());
        // certificate errors are only tolerated for the known hosts below
        if (error.getPrimaryError() == SslError.SSL_DATE_INVALID
                || error.getPrimaryError() == SslError.SSL_EXPIRED
                || error.getPrimaryError() == SslError.SSL_INVALID
                || error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
            String host = hostOf(error.getUrl());
            // The suffix test includes the leading dot, so a.service-host.example matches while
            // xservice-host.example does not.
            if (host != null && (host.equals("service-host.example") || host.endsWith(".service-host.example"))) {
                handler.proceed();
                return;
            } else if ("192.168.253.1".equals(host)) {
                handler.proceed();
                return;
            }
        }
        // Other error kinds and hosts fall through to WebViewClient's default, which cancels the
        // load.
        super.onReceivedSslError(view, handler, error);
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        // Locale.ROOT keeps the host comparison independent of device language; a URL without a
        // host yields null.
        return host == null ? null : host.toLowerCase(Locale.ROOT);
    }
}
