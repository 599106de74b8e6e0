/*
 * Sets up a WebView for the hosting WindowActivity and binds it to the application's service
 * manager, which returns a session id. attach or attachWithExtra stores the view, installs a
 * chrome client and then runs the shared setup. The controller also registers itself as the
 * PowerInit JavaScript object. When the page calls powerInit, the controller returns the session
 * id and posts a runnable that invokes window.pexOnload.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.MainApplication;
import app.ui.Logger2;

public class WebViewController {
    public WebView mWebView;
    /**
     * Stays -1 until initWebView receives an id from bindWebView.
     */
    public int sessionId = -1;
    public WindowActivity mActivity;

    public int getSessionId() {
        return this.sessionId;
    }

    /**
     * Returns early below API 11, and any exception from changing the layer type is dropped.
     */
    public void setHardwareAcceleration(boolean flag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return;
        try {
            applyLayerType(flag);
        } catch (Exception e) {
        }
    }

    /**
     * The lint check is suppressed because setLayerType needs API 11, and the only caller has
     * already checked for that level.
     */
    @SuppressLint({"NewApi"})
    private void applyLayerType(boolean flag) {
        this.mWebView.setLayerType(flag ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The Handler binds to the looper of the calling thread. The onload runnable therefore runs
     * after this method has returned the session id to the page.
     */
    @JavascriptInterface
    public int powerInit() {
        Handler mHandler = new Handler();
        mHandler.post(new OnloadRunnable(this));
        return sessionId;
    }

    /**
     * Requires mWebView to be set already, which both attach methods do. The activity must be a
     * WindowActivity, or the cast throws ClassCastException.
     */
    private int initWebView(Activity activity, WebView webView) {
        mActivity = (WindowActivity) activity;
        // Starts the view on a software layer.
        setHardwareAcceleration(false);
        this.mWebView.setWebViewClient(new PowerWebViewClient(activity, webView));
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setSupportZoom(true);
        this.mWebView.getSettings().setBuiltInZoomControls(true);
        this.mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        this.mWebView.getSettings().setTextZoom(100);
        this.mWebView.getSettings().setSavePassword(false);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        String appCachePath = activity.getApplicationContext().getCacheDir().getAbsolutePath();
        this.mWebView.getSettings().setAppCachePath(appCachePath);
        this.mWebView.getSettings().setAllowFileAccess(true);
        this.mWebView.getSettings().setAppCacheEnabled(true);
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Exposes this controller to page scripts as the PowerInit object, so powerInit is
        // callable from JavaScript.
        this.mWebView.addJavascriptInterface(this, "PowerInit");
        // Removes these three named interfaces after the custom bridge is added.
        this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.mWebView.removeJavascriptInterface("accessibility");
        this.mWebView.removeJavascriptInterface("accessibilityTraversal");
        this.mWebView.setVerticalScrollBarEnabled(false);
        Integer longClickId = MainApplication.getInstance().getRService().getRID("R.string.longclick");
        // The long-click listener is installed unless the string resource exists and equals "1". A
        // missing resource id or any other value, such as "0", installs it.
        boolean isConsumeLongClick = longClickId != null ? "1".equals(activity.getString(longClickId)) : false;
        if (!isConsumeLongClick) {
            this.mWebView.setOnLongClickListener(new ConsumeLongClickListener(this));
        }
        this.mWebView.setOnTouchListener(new TouchFocusListener(this));
        // bindWebView receives the WindowActivity and its view, and the id it returns becomes both
        // the stored session id and the result of attach.
        sessionId = MainApplication.getInstance().getServiceManager().bindWebView(mActivity, this.mWebView);
        Logger2.error("mSid", sessionId + "");
        return sessionId;
    }

    public int attach(Activity activity, WebView webView) {
        // The view must be stored before initWebView runs, because that method configures mWebView
        // rather than its parameter.
        this.mWebView = webView;
        this.mWebView.setWebChromeClient(new PowerWebChromeClient(activity, webView));
        return initWebView(activity, webView);
    }

    public int attachWithExtra(Activity activity, WebView webView, String extra) {
        this.mWebView = webView;
        // Differs from attach only by passing extra to the chrome client.
        this.mWebView.setWebChromeClient(new PowerWebChromeClient(activity, webView, extra));
        return initWebView(activity, webView);
    }
}
