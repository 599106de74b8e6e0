/*
 * Downloads a URL with OkHttp and reports progress, success or failure through callbacks. download
 * enqueues the request, and FileDownloadCallback sends the response or failure back through the
 * static forwarders. saveResponse buffers the whole body in memory and then writes it to the file.
 * Every report is wrapped in a Runnable and posted to mainHandler, so callbacks run on the main
 * thread.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public Handler mainHandler;
    public OkHttpClient httpClient;

    /**
     * Static forwarders let FileDownloadCallback reach the private postError and saveResponse
     * methods.
     */
    public static void forwardError(FileDownloader downloader, Exception e, ResultCallback callBack) {
        downloader.postError(e, callBack);
    }

    public static void forwardResponse(FileDownloader downloader, Response response, File file, ProgressCallback callBack) {
        downloader.saveResponse(response, file, callBack);
    }

    /**
     * The Handler is bound to the main Looper so posted callbacks run on the UI thread; NO_PROXY
     * makes the client connect directly even when system proxy properties are set.
     */
    public FileDownloader() {
        //返回一个绑定到主线程Looper的handler
        mainHandler = new Handler(Looper.getMainLooper());
        //创建OKHttpClient对象
        httpClient = new OkHttpClient().newBuilder().proxy(Proxy.NO_PROXY).build();
    }

    public <T> void download(String url, String destFileDir, String destFileName, ProgressCallback<T> callBack) {

        final File file = new File(destFileDir);

        final Request request = new Request.Builder()
                .url(url)
                .build();

        // The call is enqueued asynchronously, so download returns before any bytes arrive.
        httpClient.newCall(request).enqueue(new FileDownloadCallback(this, callBack, file));
    }


    private <T> void saveResponse(Response response, File file, ProgressCallback<T> callBack) {
        byte[] buf = new byte[2048];

        //要读取的流
        InputStream inputReader = null;
        //临时存储的流
        ByteArrayOutputStream baos = null;
        //读取的流
        InputStream isWriter = null;
        FileOutputStream fos = null;
        try {
            inputReader = response.body().byteStream();
            //字节数组流
            baos = new ByteArrayOutputStream();
            byte[] mByte = new byte[2048];
            int mIndex = 0;//读取长度
            long curLength = 0;

            // Each read asks for at most 2047 bytes, one less than the buffer; the loop ends when
            // read returns 0 or -1, leaving curLength as the body size.
            mIndex = inputReader.read(mByte, 0, mByte.length - 1);
            while (mIndex > 0) {
                baos.write(mByte, 0, mIndex);
                curLength += mIndex;
                mIndex = inputReader.read(mByte, 0, mByte.length - 1);
            }
            baos.flush();

            // Buffering the whole body first fixes the total, so each progress report is measured
            // against the real size.
            byte[] bytes = baos.toByteArray();
            isWriter = new ByteArrayInputStream(bytes);

            fos = new FileOutputStream(file);
            long sum = 0;
            int len = 0;
            // Progress is posted per chunk of up to 2048 bytes; a 5000-byte body posts 2048, 4096
            // and 5000 of 5000, and an empty body posts none but still succeeds.
            while ((len = isWriter.read(buf)) != -1) {

                fos.write(buf, 0, len);
                sum += len;
                post(curLength, sum, callBack);
            }

            //刷新缓冲区
            fos.flush();
            // Success is posted only after every byte is written and flushed; the file is cast
            // unchecked to T.
            postSuccess((T) file, callBack);
            baos.close();


        } catch (IOException e) {
            postError(e, callBack);
        } finally {
            // A failure while closing posts an error too, which can follow an already posted
            // success or error.
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                postError(e, callBack);
            }
        }


    }


    /**
     * 进度
     *
     * @param total    总长度
     * @param current  当前已写入长度
     * @param callBack 进度回调
     * @param <T>      范型
     */
    private <T> void post(final long total, final long current, final ProgressCallback<T> callBack) {
        mainHandler.post(new ProgressRunnable(this, callBack, total, current));
    }

    /**
     * 成功回调
     */
    private <T> void postSuccess(final T object, final ResultCallback<T> callBack) {
        mainHandler.post(new SuccessRunnable(this, callBack, object));
    }


    /**
     * 异常回调
     */
    private <T> void postError(final Exception e, final ResultCallback<T> callBack) {
        mainHandler.post(new ErrorRunnable(this, callBack, e));
    }

}
