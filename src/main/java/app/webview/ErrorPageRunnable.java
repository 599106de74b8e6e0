/*
 * Delayed task that loads the app's error page into the owner's failingView, read when the task
 * runs. The address is WebConfig.baseUrl followed by the page path from a string resource.
 */
package app.webview;

import app.download.MainApplication;
import app.download.WebConfig;

class ErrorPageRunnable implements Runnable {
    private final PowerWebViewClient owner;

    ErrorPageRunnable(PowerWebViewClient viewClient) {
        owner = viewClient;
    }

    @Override
    public void run() {

        Integer errPage = MainApplication.getInstance().getRService().getRID("R.string.errpage");
        String uriErr = PowerWebViewClient.getFailingView(owner).getContext().getString(errPage);
        PowerWebViewClient.getFailingView(owner).loadUrl(WebConfig.baseUrl + uriErr);
    }


}
