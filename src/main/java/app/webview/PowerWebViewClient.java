/*
 * Intercepts the WebView's page loading: a loading dialog shows at each page start and stops at
 * finish, links are routed, failed loads are replaced with the app's error page, and some SSL
 * errors are let through. On a load error, the page is blanked and the failing URL is saved as
 * "failingUrl" in the storage service. The view is kept in failingView, and 500 ms later
 * ErrorPageRunnable loads the error page into it.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotra.powerapp.service.PowerStorage;

import app.download.MainApplication;
import app.ui.LoadingDialog;
import app.ui.Logger2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

/**
 * 重写webViewClient，拦截所有的网页加载
 */
public class PowerWebViewClient extends WebViewClient {
    public Activity mActivity = null;
    public WebView mWebView = null;
    public Logger log = LoggerFactory.getLogger(PowerWebChromeClient.class);
    /**
     * Set just before the error-page task is posted; ErrorPageRunnable reads it through
     * getFailingView.
     */
    public WebView failingView = null;

    public PowerWebViewClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }


    public static WebView getFailingView(PowerWebViewClient client) {
        return client.failingView;
    }

    //在开始載入頁面时调用的

    @Override

    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);
        LoadingDialog.showDefault(mActivity);

        Logger2.error("onPageStarted", url);
    }

    //页面加载出错时调用
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String errUrl) {
        log.error("页面访问错误，url:" + errUrl);
        view.stopLoading();
        // Blanks the failed page so nothing of it stays visible during the 500 ms wait.
        view.loadUrl("javascript:document.body.innerHTML=''");
        Integer errPage = MainApplication.getInstance().getRService().getRID("R.string.errpage");
        // Redirects only when the resource resolves and the failing URL differs from the
        // error-page string itself.
        if (errPage != null && !errUrl.equals(view.getContext().getString(errPage))) {

            PowerStorage storage = (PowerStorage) MainApplication.getInstance().getServiceManager().getService("pexStorage");
            storage.setItem(0, "failingUrl", errUrl);
            failingView = view;
            // new Handler() uses the calling thread's looper, so the task runs on the thread that
            // delivered this callback.
            new Handler().postDelayed(new ErrorPageRunnable(this), 500);

        }
        super.onReceivedError(view, errorCode, description, errUrl);

    }

    //载入页面完成时调用
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LoadingDialog.stopLoading();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) return false;

        try {
            // These schemes go to whichever installed app handles them, and returning true keeps
            // the WebView from loading them.
            if (url.startsWith("weixin://") //微信
                    || url.startsWith("alipays://") //支付宝
                    || url.startsWith("mailto:") //邮箱
                    || url.startsWith("tel:")//电话
                    ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
            // Every other URL is loaded explicitly in this same WebView.
            view.loadUrl(url);
            return true;
        } catch (Exception e) {
            Logger2.logException(e);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * SSL错误处理
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger2.debug("onReceivedSslError", error.toString() + " || " + error.getPrimaryError() + "|| url:" + error.getUrl() + " || " + error.getCertificate());

        // Lets the load proceed only for these four certificate errors, and only when the host is
        // the fixed domain, one of its subdomains, or one fixed private IP. Everything else goes
        // to the default handler, which cancels the load.
        if (error.getPrimaryError() == SslError.SSL_DATE_INVALID || error.getPrimaryError() == SslError.SSL_EXPIRED ||
                error.getPrimaryError() == SslError.SSL_INVALID || error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
            //证书日期无效、过期、无效或不受信任时，仅对指定地址放行
            String host = error.getUrl() == null ? null : Uri.parse(error.getUrl()).getHost();
            if (host != null && isHostOrSubdomain(host, "taxapp.example")) {
                handler.proceed();
                return;
            } else if ("192.168.253.1".equals(host)) {
                handler.proceed();
                return;
            }
        }
        super.onReceivedSslError(view, handler, error);
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        // Case-insensitive; the leading dot means a.taxapp.example matches but xtaxapp.example
        // does not.
        return h.equals(domain) || h.endsWith("." + domain);
    }
}
