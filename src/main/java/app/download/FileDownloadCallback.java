/*
 * Adapts OkHttp's asynchronous Callback to FileDownloader: a network failure is forwarded as an
 * error, and a response is handed on to be saved into the target file, both using the same
 * ProgressCallback.
 */
package app.download;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 文件下载回调
 */

public class FileDownloadCallback implements Callback {
    private final FileDownloader downloader;
    private final ProgressCallback callBack;
    private final File targetFile;

    public FileDownloadCallback(FileDownloader downloader, ProgressCallback callBack, File targetFile) {
        this.downloader = downloader;
        this.callBack = callBack;
        this.targetFile = targetFile;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        FileDownloader.forwardError(downloader, e, callBack);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Runs on OkHttp's background thread, so the whole body is read and written there rather
        // than on the main thread.
        FileDownloader.forwardResponse(downloader, response, targetFile, callBack);
    }


}
