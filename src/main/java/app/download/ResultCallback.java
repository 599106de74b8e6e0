package app.download;

/**
 * FileDownloader delivers these on the main thread.
 */
public interface ResultCallback<T> {
    /**
     * 将返回结果通过回调传递
     *
     * @param obj 返回结果
     */
    void onSuccess(T obj);

    /**
     * 当发生异常时回调
     *
     * @param e 异常信息
     */
    void onError(Exception e);
}
