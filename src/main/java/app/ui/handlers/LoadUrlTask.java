package app.ui.handlers;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.WebConfig;

/**
 * Loads a window's start page into its root WebView; a page that is not an http(s) URL is read
 * from WebConfig.baseUrl.
 */
public class LoadUrlTask extends UrlLoader {

    public LoadUrlTask(WindowActivity activity, String url) {
        super(WindowActivity.accessWebView(activity), url.regionMatches(true, 0, "http", 0, 4) ? url : WebConfig.baseUrl + url);
    }
}
