/*
 * Sends a form-encoded POST on a new background thread per call and reports the body or the
 * exception to the main thread. Each call thus ends in exactly one of success or failed.
 */
package com.garvenia.ccbsharedpursesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.garvenia.ccbsharedpursesdk.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 表单POST请求：在子线程发送，结果回到主线程
 */
public class HttpUtil {

    public interface SendCallBack {
        void success(String result);

        void failed(Exception e);
    }

    public static void httpSendPost(final String url, final String body, final SendCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Any failure, a non-200 status included, reaches failed; success sees only a
                // fully read body.
                final String result = post(url, body);
                main.post(() -> callBack.success(result));
            } catch (final Exception e) {
                main.post(() -> callBack.failed(e));
            }
        }).start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connect and read each time out after 15 seconds, which surfaces as an IOException
            // through failed.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("User-Agent", Constant.USERAGENT);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body sends an empty request body.
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            // Only 200 counts: a 201 or 204 also fails, with a message such as HTTP 201.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            // Decoded as UTF-8, whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs after success and after every exception alike, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
