// Stand-in for the pull-to-refresh library's WebView variant.
package platform.pull.refresh.library;

import android.content.Context;
import android.webkit.WebView;

public class RefreshWebView extends RefreshableView<WebView> {

    public RefreshWebView(Context context) {
        super(context);
    }

    @Override
    protected WebView createRefreshableView(Context context) {
        return new WebView(context);
    }
}
