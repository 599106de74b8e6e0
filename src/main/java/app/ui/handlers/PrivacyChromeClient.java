/*
 * Chrome client for the privacy activity's web view; both overrides only call the superclass, so
 * progress and title events keep WebChromeClient's default handling.
 */
package app.ui.handlers;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.PrivacyActivity;

public class PrivacyChromeClient extends WebChromeClient {
    public final PrivacyActivity activity;
    public PrivacyChromeClient(PrivacyActivity activity) { this.activity = activity; }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
