/*
 * Connects download results to a ProgressDialog and a WebView. Progress updates set the dialog to
 * a percentage. Success or error dismisses the dialog and enqueues a call to
 * PowerNet.onDownloadRet with the callbackId and a result code.
 */
package app.download;

import android.app.ProgressDialog;
import android.webkit.WebView;

import com.dorvotra.powerapp.PowerDownloader;
import com.dorvotra.powerapp.activity.WindowActivity;

import java.io.File;

public class ProgressDownloadCallback implements ProgressCallback<File> {
    private final PowerDownloader downloader;
    private final ProgressDialog progressDialog;
    private final WindowActivity activity;
    private final WebView webView;
    private final int callbackId;

    public ProgressDownloadCallback(PowerDownloader downloader, ProgressDialog progressDialog, WindowActivity activity, WebView webView, int callbackId) {
        this.downloader = downloader;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void onSuccess(File obj) {
        progressDialog.dismiss();
        // Result code '1' tells the page script that the download with this callbackId succeeded.
        activity.enqueueExecScriptOnView(webView, "javascript:PowerNet.onDownloadRet(" + callbackId + ",'1');");
    }

    @Override
    public void onError(Exception e) {
        progressDialog.dismiss();
        // Result code '2' marks failure; the exception itself is not passed to the page.
        activity.enqueueExecScriptOnView(webView, "javascript:PowerNet.onDownloadRet(" + callbackId + ",'2');");
    }

    @Override
    public void onProgress(long total, long current) {
        // Example: 512 of 2048 gives 25. The total is never 0 here, because an empty body posts no
        // progress.
        int percent = DecimalUtil.percent(current, total);
        progressDialog.setProgress(percent);
    }
}
