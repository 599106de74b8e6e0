/*
 * Progress listener tied to one download runnable. It forwards progress values to the task's
 * progress dialog and reports cancellation from the task's cancelled flag, which
 * DownloadCancelListener sets.
 */
package app.bridge;

import com.dorvotra.powerapp.service.PowerDownloaderMgr;
import com.dorvotra.powerapp.service.utils.NetClient;

public class DownloadProgressClient extends NetClient.ProgressListener {
    public final PowerDownloaderMgr.DownloadRunnable downloadRunnable;

    public DownloadProgressClient(PowerDownloaderMgr.DownloadRunnable download) {
        super();
        this.downloadRunnable = download;
    }

    @Override
    public void onProgress(int progress) {
        // A task may have no progress dialog, in which case progress updates are dropped.
        if (downloadRunnable.task.progressDialog != null) {
            downloadRunnable.task.progressDialog.setProgress(progress);
        }
    }

    @Override
    public boolean isCancelled() {
        return downloadRunnable.task.cancelled;
    }
}
