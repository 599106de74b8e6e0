/*
 * Button listener for a JavaScript alert dialog. Clicking it calls confirm on the held JsResult,
 * which releases the page's waiting alert() call.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {
    private final PowerWebChromeClient chromeClient;
    private final JsResult result;

    JsAlertOkListener(PowerWebChromeClient owner, JsResult result) {
        this.chromeClient = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
