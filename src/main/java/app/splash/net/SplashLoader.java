/*
 * Fetches the splash image address asynchronously. It posts a fixed JSON request to the boot page
 * service, lets SplashResponseCallback parse the reply, and hands the result back to the UI thread
 * through SplashUiRunnable.
 */
package app.splash.net;

import android.app.Activity;
import android.content.Context;

import app.splash.net.callback.ImageUrlCallback;

import java.net.Proxy;

import app.download.MainApplication;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SplashLoader {

    public void loadSplashImage(final Context context, final ImageUrlCallback callback) {
        // The address comes from R.string.bootpage_url when the app sets it.
        Integer urlId = MainApplication.getInstance().getRService().getRID("R.string.bootpage_url");
        // Falls back to the built-in address when the resource name does not resolve.
        final String serverBaseUrl = urlId != null ? context.getString(urlId) : "https://mobile.portal-service.example:7443/taxapp/upgrade/getClientBootpageInfo.action";
        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        Request.Builder bd = new Request.Builder().url(serverBaseUrl)
                .post(RequestBody.create(JSON, "{\"code\": \"client_bootpage\"}"));
        Request request = bd.build();
        // The call bypasses any system proxy and uses TaxHostnameVerifier, so only the one host
        // name it accepts can complete TLS.
        client.newBuilder().proxy(Proxy.NO_PROXY).hostnameVerifier(new TaxHostnameVerifier(this)).build()
                .newCall(request).enqueue(new SplashResponseCallback(this, context, callback));
    }

    /**
     * Static entry used by the response callback to reach the private deliverResult, which posts
     * the result to the activity's UI thread.
     */
    public static void dispatchResult(SplashLoader loader, Activity activity, ImageUrlCallback callback, String imageUrl) {
        loader.deliverResult(activity, callback, imageUrl);
    }

    private void deliverResult(Activity activity, ImageUrlCallback callback, String imageUrl) {
        activity.runOnUiThread(new SplashUiRunnable(this, callback, imageUrl, activity));
    }
}
