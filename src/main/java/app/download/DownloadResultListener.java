/*
 * Starts a download once a permission request is fully granted, reading its arguments from the map
 * returned by PowerDownloader.getParams under the keys sid, operID, url, savePath, sTip and
 * bShowProgress.
 */
package app.download;

import org.jetbrains.annotations.NotNull;

import com.dorvotra.powerapp.PowerDownloader;

import permissions.PermissionCallback;

import java.util.List;

/**
 * 权限申请结果处理
 */
public class DownloadResultListener implements PermissionCallback {
    /**
     * The downloader whose stored parameters are read and which is passed to startDownload.
     */
    private final PowerDownloader downloader;

    public DownloadResultListener(PowerDownloader downloader) {
        this.downloader = downloader;
    }


    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // Only a true all starts the download; false leaves it unstarted.
        if (all) {
            //权限申请成功，开始下载
            int nId = (Integer) (PowerDownloader.getParams(downloader).get("sid"));
            // Each value is cast straight from the map, so a missing sid, operID or bShowProgress
            // entry throws NullPointerException on unboxing, and an entry of another type throws
            // ClassCastException.
            final int nOperID = (Integer) (PowerDownloader.getParams(downloader).get("operID"));
            String sUrl = (String) (PowerDownloader.getParams(downloader).get("url"));
            final String sSavePath = (String) (PowerDownloader.getParams(downloader).get("savePath"));
            String sTip = (String) (PowerDownloader.getParams(downloader).get("sTip"));
            final boolean boolShowProgress = (Boolean) (PowerDownloader.getParams(downloader).get("bShowProgress"));

            PowerDownloader.startDownload(downloader, nId, nOperID, sUrl, sSavePath, sTip, boolShowProgress);


        }
    }

    @Override
    public void onDenied(@NotNull List<String> permissions, boolean never) {
        // A denial goes to the interface's default handling, so no download starts.
        PermissionCallback.super.onDenied(permissions, never);
    }
}
