/*
 * Carries one progress report, the total length and bytes written so far, to a ProgressCallback
 * when run on the main-thread Handler.
 */
package app.download;

/**
 * 进度
 */
public class ProgressRunnable implements Runnable {
    private final FileDownloader downloader;
    private final ProgressCallback callBack;
    private final long total;
    private final long current;

    public ProgressRunnable(FileDownloader downloader, ProgressCallback callBack, long total, long current) {
        this.downloader = downloader;
        this.callBack = callBack;
        this.total = total;
        this.current = current;
    }

    @Override
    public void run() {
        // A null callback makes the run a no-op.
        if (callBack != null) {
            //参数:总长度, 当前已写入长度
            callBack.onProgress(total, current);
        }
    }
}
