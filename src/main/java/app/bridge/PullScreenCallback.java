/*
 * Pull-to-refresh callback that tells the page when a pull starts or ends. It queues
 * window._PowerWindow.onPullScreen with '1' for on and '2' for off. The position from the
 * PageHolder base selects both the activity and the web view, and when no activity exists for it
 * the event is dropped.
 */
package app.bridge;

import android.webkit.WebView;

import app.download.MainApplication;
import platform.pull.refresh.library.RefreshableView;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class PullScreenCallback extends PageHolder {

    public final PowerWindow window;

    public PullScreenCallback(PowerWindow window) {
        super();
        this.window = window;
    }

    @Override
    public void onPullScreenOn(RefreshableView<WebView> exported) {
        WindowActivity activity = (WindowActivity) this.window.getActivity(getPosition());
        if (activity == null)
            return;
        activity.enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(getPosition()),
                "javascript:window._PowerWindow.onPullScreen('1')");
    }

    @Override
    public void onPullScreenOff(RefreshableView<WebView> exported) {
        WindowActivity activity = (WindowActivity) this.window.getActivity(getPosition());
        if (activity == null)
            return;
        activity.enqueueExecScriptOnView(MainApplication.getInstance().getServiceManager().getWebView(getPosition()),
                "javascript:window._PowerWindow.onPullScreen('2')");
    }
}
