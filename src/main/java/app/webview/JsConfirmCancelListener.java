/*
 * Negative-button listener for a JavaScript confirm dialog. Clicking it cancels the held JsResult,
 * so the page's confirm() call returns false.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    private final PowerWebChromeClient chromeClient;
    private final JsResult result;

    JsConfirmCancelListener(PowerWebChromeClient owner, JsResult result) {
        this.chromeClient = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }

}
