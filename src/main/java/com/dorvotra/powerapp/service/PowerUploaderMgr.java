/*
 * Uploads one file per call on its own thread and reports the outcome to the page. upload parses
 * the header and form-field JSON into maps, captures the activity and its WebView, optionally
 * shows a cancellable progress dialog on a 0 to 100 scale, and starts an UploadTask. The task
 * calls NetClient.uploadFile, then calls PowerNet.onUploadRet(callbackId, '1', result) on success
 * or (callbackId, '2', '') on failure, and dismisses the dialog. callbackId is passed back
 * unchanged with each result.
 */
package com.dorvotra.powerapp.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.utils.NetClient;

import app.bridge.UploadCancelClickListener;
import app.bridge.UploadNetClientCallback;
import app.download.MainApplication;
import app.shell.ActivityProvider;

import java.util.Map;

public class PowerUploaderMgr extends ActivityProvider {

    /**
     * State of one upload, read by the worker through its task, by the UploadNetClientCallback
     * built from that task and by the dialog's UploadCancelClickListener; progressDialog stays
     * null when showProgress is false.
     */
    public class UploadParams {

        public String url = "";
        public String filePath = "";
        public Map headers = null;
        public Map formParams = null;
        public int callbackId;
        public ProgressDialog progressDialog;
        public WebView webView;
        public WindowActivity activity;
        public Thread thread = null;
        public boolean pending = false;
    }

    public class UploadTask implements Runnable {

		public UploadParams params;


		public UploadTask(UploadParams params) {

			this.params = params;
		}

		@Override
		public void run() {

			// uploadFile gets timeout 0 and fills result, which becomes the third argument on
			// success.
			int timeout = 0;
			NetClient client = new NetClient();
			UploadNetClientCallback callback = new UploadNetClientCallback( this );
			StringBuffer result = new StringBuffer();

			if (client.uploadFile(
					this.params.url,
					this.params.filePath,
					this.params.headers,
					this.params.formParams,
					timeout,
					result,
					callback)) {

				// The text is escaped so it stays inside the single-quoted third argument.
				this.params.activity.enqueueExecScriptOnView(this.params.webView,
						"javascript:PowerNet.onUploadRet(" + this.params.callbackId + ",'1','" + escapeJsString(result.toString()) + "');");
			} else {

				this.params.activity.enqueueExecScriptOnView(this.params.webView,
						"javascript:PowerNet.onUploadRet(" + this.params.callbackId + ",'2','');");
			}

			if( this.params.progressDialog != null )
				this.params.progressDialog.dismiss();
		}
    }
    
    @JavascriptInterface
    public void upload(int activityId, int callbackId, String url, String filePath, String formParamsJson, String headersJson, String progressTitle, boolean showProgress ) {
    	
			UploadParams params = new UploadParams();
			Map headers = null;

			try {

				Gson gson = new Gson();
				// Invalid JSON is swallowed and leaves the map null, as does a null string, which
				// Gson turns into null; e.g. {"a":"1"} becomes a map from a to 1.
				headers = gson.fromJson(headersJson, new TypeToken<Map<String, String>>(){}.getType());
			} catch (Exception e) { }

			Map formParams = null;
			
			try {

				Gson gson = new Gson();
				formParams = gson.fromJson(formParamsJson, new TypeToken<Map<String, String>>(){}.getType());
			} catch (Exception e) { }
			
			params.url = url;
			params.filePath = filePath;
			params.activity = (WindowActivity)getActivity(activityId);
			params.webView = MainApplication.getInstance().getServiceManager().getWebView(activityId);
			params.callbackId = callbackId;
			params.headers = headers;
			params.formParams = formParams;
			
			WindowActivity activity = (WindowActivity)getActivity(activityId);

			// The positive button, labelled 取消, is wired to UploadCancelClickListener with this
			// manager and params.
			if (showProgress) {

				params.progressDialog = new ProgressDialog(activity);
				params.progressDialog.setTitle(progressTitle);
				params.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				params.progressDialog.setMax(100);

				params.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
						new UploadCancelClickListener(this, params));
				params.progressDialog.show();
			}

			Runnable rb = new UploadTask( params );
			// Each call gets a new thread, stored in params.thread before it starts.
			Thread t = new Thread(rb);
			params.thread = t;

			params.thread.start();
    }

    /**
     * Same escaping as in PowerIM: a'b< becomes a\'b followed by backslash-u003c, and a newline
     * becomes backslash-u000a.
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
