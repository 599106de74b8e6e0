/*
 * When run, hands the script calling window.pexOnload to the controller's activity, which queues
 * it for the controller's WebView.
 */
package app.webview;

public class OnloadRunnable implements Runnable {

	public final WebViewController controller;

	public OnloadRunnable(WebViewController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.mActivity.enqueueExecScriptOnView(controller.mWebView,
				"javascript:window.pexOnload()");
	}

}
