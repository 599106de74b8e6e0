/*
 * Dialog click listener that reports confirm choice 2. On click it queues PowerWindow.cbConfirm(2)
 * for the given web view through the activity's script queue, so the page learns which button was
 * pressed.
 */
package app.bridge;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerWindow;

public class ConfirmButton2Listener implements DialogInterface.OnClickListener {

    public final PowerWindow window;
    public final WindowActivity activity;
    public final WebView webView;

    public ConfirmButton2Listener(PowerWindow window, WindowActivity activity, WebView webView) {
        super();
        this.window = window;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not consulted; the value 2 comes only from this class.
        activity.enqueueExecScriptOnView(webView, "javascript:PowerWindow.cbConfirm(2);");
    }
}
