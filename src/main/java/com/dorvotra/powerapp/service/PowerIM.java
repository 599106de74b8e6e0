/*
 * Bridges page JavaScript to a shared TCP service. connect registers this provider as the
 * service's event listener, remembers the calling activityId and starts the service on the given
 * server and port. sendPack wraps a command, operation and JSON body in a TcpPack and queues it.
 * Each TCP event comes back through onTcpEvent as a PowerIM.onIMEvent(event, message) call run on
 * that activity's WebView, so only the page of the latest connect receives events.
 */
package com.dorvotra.powerapp.service;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.net.TcpPack;

import app.shell.ActivityProvider;
import app.tcp.TcpEventListener;
import app.tcp.TcpService;
import app.download.MainApplication;

public class PowerIM extends ActivityProvider implements TcpEventListener {

    /**
     * Page that receives TCP events; it is 0 until the first connect, and each connect overwrites
     * it.
     */
    public int activityId = 0;

    @JavascriptInterface
    public void connect(int activityId, String server, int port) {

        // Removing before adding means a repeated connect re-registers this provider instead of
        // adding it a second time.
        TcpService.getInstance().removeListener(this);
        TcpService.getInstance().addListener(this);

        this.activityId = activityId;
        TcpService.startService(server, port);
    }

    @JavascriptInterface
    public void disconnect(int activityId) {

        TcpService.stop();
    }

    @JavascriptInterface
    public void sendPack(int activityId, String cmd, String operation, String json) {

        TcpPack pack = new TcpPack();
        pack.setAction(cmd);
        pack.setMethod(operation);
        pack.setJsonParam(json);

        TcpService tcpService = TcpService.getInstance();
        tcpService.enqueuePack(pack);
    }

    @Override
    public void onTcpEvent(String event, String message) {

        WindowActivity activity = (WindowActivity)getActivity(activityId);
        if (activity == null) {
            return;
        }
        WebView webView = MainApplication.getInstance().getServiceManager().getWebView(activityId);

        String js = "javascript:PowerIM.onIMEvent" + "('" + escapeJsString(event) + "', '" + escapeJsString(message) + "');";
        activity.enqueueExecScriptOnView(webView, js);
    }

    /**
     * Backslashes and both quote kinds gain a backslash, while control characters, angle brackets
     * and U+2028/U+2029 become six-character backslash-u escapes; e.g. a'b< turns into a\'b
     * followed by backslash-u003c.
     */
    private static String escapeJsString(String value) {

        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
