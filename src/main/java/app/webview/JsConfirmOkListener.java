/*
 * Positive-button listener for a JavaScript confirm dialog. Clicking it confirms the held
 * JsResult, so the page's confirm() call returns true.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
    private final PowerWebChromeClient chromeClient;
    private final JsResult result;

    JsConfirmOkListener(PowerWebChromeClient owner, JsResult result) {
        this.chromeClient = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
