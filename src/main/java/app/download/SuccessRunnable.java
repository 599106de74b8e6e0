/*
 * Delivers a download result to a ResultCallback's onSuccess when run on the main-thread Handler.
 */
package app.download;

/**
 * 成功
 */
public class SuccessRunnable implements Runnable {
    private final FileDownloader downloader;
    private final ResultCallback callBack;
    private final Object result;

    public SuccessRunnable(FileDownloader downloader, ResultCallback callBack, Object result) {
        this.downloader = downloader;
        this.callBack = callBack;
        this.result = result;
    }

    @Override
    public void run() {
        // A null callback makes the run a no-op.
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }
}
