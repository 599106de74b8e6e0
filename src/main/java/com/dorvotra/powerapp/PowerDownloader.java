/*
 * Lets a page start a file download that shows a horizontal progress dialog on the page's
 * WindowActivity. The actual transfer is done by FileDownloader, which reports through a
 * ProgressDownloadCallback tied to the page's WebView and operID. On Android M and later, download
 * first stores its arguments in params and asks for the storage permission group. The
 * DownloadResultListener that gets the result receives this object, and getParams and
 * startDownload expose the stored arguments and the download step to code outside this class. On
 * older versions the download starts at once.
 */
package com.dorvotra.powerapp;

import android.app.ProgressDialog;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.zhsw.R;

import permissions.Permission;
import permissions.PermissionRequest;
import app.download.DownloadResultListener;
import app.download.FileDownloader;
import app.download.MainApplication;
import app.download.ProgressDownloadCallback;
import app.shell.ActivityProvider;
import app.ui.PermissionRequester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PowerDownloader extends ActivityProvider {

    // 等待存储权限期间暂存的下载参数
    public Map params = new HashMap();

    /**
     * Static accessor that returns the arguments saved while the permission request is pending.
     */
    public static Map getParams(PowerDownloader downloader) {
        return downloader.params;
    }

    /**
     * sid selects both the activity and the WebView. params holds only the latest call's
     * arguments, so a second call made while a request is pending overwrites the first.
     */
    @JavascriptInterface
    //sTip弹窗上的文字
    public void download(int sid, int operID, String url, String savePath, String sTip, boolean bShowProgress) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            params.put("sid", sid);
            params.put("operID", operID);
            params.put("url", url);
            params.put("savePath", savePath);
            params.put("sTip", sTip);
            params.put("bShowProgress", bShowProgress);

            // The request is asynchronous, so nothing is downloaded in this branch until the
            // listener acts.
            PermissionRequest.with(getActivity(sid))//
                    .permission(Permission.Group.STORAGE)//
                    .interceptor(new PermissionRequester().setDescriptionResId(R.string.permissionFileExplain))//
                    .request(new DownloadResultListener(this));
        } else {
            prepareAndDownload(sid, operID, url, savePath, sTip, bShowProgress);
        }
    }

    public static void startDownload(PowerDownloader downloader, int sid, int operID, String url, String path, String sTip, boolean bShowProgress) {
        downloader.prepareAndDownload(sid, operID, url, path, sTip, bShowProgress);
    }

    /**
     * path must not be null. The directory loop and the dialog both run before the download is
     * handed to FileDownloader.
     */
    private void prepareAndDownload(int sid, int operID, String url, String path, String sTip, boolean bShowProgress) {
        // 逐级创建保存路径中的目录
        int nDirSplit = path.indexOf(File.separator);
        // Each prefix ending in a separator is created in turn. For "/sdcard/app/x.apk" the
        // prefixes are "/", "/sdcard/" and "/sdcard/app/". The file name after the last separator
        // is never created as a directory, and mkdir results are ignored.
        while (nDirSplit >= 0) {
            String lastDir = path.substring(0, nDirSplit + 1);
            File fLastDir = new File(lastDir);
            if (!fLastDir.isDirectory())
                fLastDir.mkdir();
            nDirSplit = path.indexOf(File.separator, nDirSplit + 1);
        }

        // The activity registered for sid must be a WindowActivity, or this cast throws.
        WindowActivity windowActivity = (WindowActivity) getActivity(sid);

        WebView wv = MainApplication.getInstance().getServiceManager().getWebView(sid);
        ProgressDialog pd = new ProgressDialog(windowActivity);
        // The dialog cannot be dismissed by the user, and its progress runs from 0 to 100.
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setProgress(0);
        pd.setMax(100);
        pd.setTitle(sTip);
        pd.show();

        FileDownloader dl = new FileDownloader();
        // The type passed to FileDownloader is always "apk", whatever the url is.
        String dt = "apk";

        ProgressDownloadCallback pdc = new ProgressDownloadCallback(this, pd, windowActivity, wv, operID);

        dl.download(url, path, dt, pdc);
    }

    @JavascriptInterface
    public void closeDownload(int sid, int operID) {

    }
}
