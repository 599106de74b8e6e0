/*
 * Runs file downloads requested by a page, one thread per call. download records a DownloadTask
 * under the caller's operId and, optionally, shows a progress dialog whose button hands the task
 * to DownloadCancelListener. It then creates the folders in savePath and starts a
 * DownloadRunnable. The runnable reports to the page through PowerNet.onDownloadRet with '1' for
 * success or '2' for failure, and then closes the dialog. closeDownload only drops the map entry
 * and does not stop a running thread.
 */
package com.dorvotra.powerapp.service;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.utils.NetClient;

import app.download.MainApplication;
import app.bridge.DownloadCancelListener;
import app.bridge.DownloadProgressClient;
import app.ui.Logger2;
import app.shell.ActivityProvider;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class PowerDownloaderMgr extends ActivityProvider {
	
	/**
	 * Per-download state shared by download, its worker thread and the cancel listener.
	 */
	public class DownloadTask {
	    public String url = "";
	    public String savePath = "";
	    public WebView webView;
	    public int operId;
	    public WindowActivity activity;
	    public Thread thread = null;
	    public boolean cancelled = false;

	    public ProgressDialog progressDialog;
	}
	
	@JavascriptInterface
	public void closeDownload(int sid, int operId) {
		synchronized(tasks) {
			tasks.remove(operId);
		}
	}
	
	public class DownloadRunnable implements Runnable {
	    public DownloadTask task;
	    public DownloadRunnable(DownloadTask task) {
	        this.task = task;
	    }
	    @Override
	    public void run() {
	        NetClient nc = new NetClient();
	        DownloadProgressClient progressClient = new DownloadProgressClient(this);
	        // The thread blocks here until downloadFile finishes, and the boolean it returns picks
	        // which code goes to the page.
	        boolean result = nc.downloadFile(task.url, task.savePath, progressClient);
	        if(result) {
	            task.activity.enqueueExecScriptOnView(task.webView, "javascript:PowerNet.onDownloadRet("
	                    + task.operId + ",'1');");
	        } else {
	            task.activity.enqueueExecScriptOnView(task.webView, "javascript:PowerNet.onDownloadRet("
	                    + task.operId + ",'2');");
	        }
	        // The dialog is dismissed only after the page has been told the result.
	        if(task.progressDialog != null) task.progressDialog.dismiss();
	        
	    }
	}
	
	/** 下载操作队列 */
	public ConcurrentHashMap<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();

	@JavascriptInterface
	public void download(int sid, int operId, String url, String savePath, String title,
	        boolean showProgress) {
	    DownloadTask task = new DownloadTask();
        // The lock keeps the duplicate check and the put together. A duplicate operId is only
        // logged, and the older task is replaced in the map.
        synchronized(tasks) {
            if(tasks.containsKey(operId)) {
                Logger2.error("error", "error: PowerDowloaderMgr.download"
                        + "函数调用时传入了已经存在的operID:" + operId);
            }
            tasks.put(operId, task);
        }
	    task.url = url;
	    task.savePath = savePath;
	    task.activity = (WindowActivity) this.getActivity(sid);
	    task.webView = MainApplication.getInstance().getServiceManager()
	            .getWebView(sid);
	    task.operId = operId;
	    final WindowActivity activity = (WindowActivity) this.getActivity(sid);
	    
	    if(showProgress) {
	        task.progressDialog = new ProgressDialog(activity);
	        task.progressDialog.setTitle(title);
	        task.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	        task.progressDialog.setMax(100);
	        task.progressDialog.setCanceledOnTouchOutside(false);//点击外部不可取消
	        task.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DownloadCancelListener(this, task));
	        task.progressDialog.show();

	    }
	    
	    // Creates each ancestor folder in turn, shortest first, so mkdir is enough:
	    // "/sdcard/a/b.zip" makes "/", "/sdcard/" and "/sdcard/a/".
	    int index = savePath.indexOf(File.separator);
	    while(index >= 0) {
	        String path = savePath.substring(0, index+1);
	        File file = new File(path);
	        if(! file.isDirectory()) {
	            file.mkdir();
	        }
	        index = savePath.indexOf(File.separator, index+1);
	    }
	    task.thread = new Thread(new DownloadRunnable(task));
	    task.thread.start();
	}
}
