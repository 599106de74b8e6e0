/*
 * Dialog click listener that only raises the task's cancelled flag. The download sees it through
 * DownloadProgressClient.isCancelled, which reads the same flag.
 */
package app.bridge;

import android.content.DialogInterface;

import com.dorvotra.powerapp.service.PowerDownloaderMgr;

public class DownloadCancelListener implements DialogInterface.OnClickListener {

    public final PowerDownloaderMgr downloader;
    public final PowerDownloaderMgr.DownloadTask download;

    public DownloadCancelListener(PowerDownloaderMgr downloader, PowerDownloaderMgr.DownloadTask download) {
        super();
        this.downloader = downloader;
        this.download = download;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        download.cancelled = true;
    }
}
