/*
 * Delivers an exception to a ResultCallback's onError when run; FileDownloader's postError queues
 * it on the main-thread Handler.
 */
package app.download;

/**
 * 异常
 */
public class ErrorRunnable implements Runnable {
    private final FileDownloader downloader;
    private final ResultCallback callBack;
    private final Exception exception;

    public ErrorRunnable(FileDownloader downloader, ResultCallback callBack, Exception exception) {
        this.downloader = downloader;
        this.callBack = callBack;
        this.exception = exception;
    }

    @Override
    public void run() {
        // A null callback turns the run into a no-op.
        if (callBack != null) {
            callBack.onError(exception);
        }
    }
}
