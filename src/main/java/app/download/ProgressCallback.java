package app.download;

/**
 * onProgress gets the total first, then the bytes written so far.
 */
public interface ProgressCallback<T> extends ResultCallback<T> {
    /**
     * 下载进度回调
     *
     * @param total   总长度
     * @param current 当前已写入长度
     */
    void onProgress(long total, long current);
}
