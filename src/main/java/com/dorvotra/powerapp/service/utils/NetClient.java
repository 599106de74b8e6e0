/*
 * Wraps Apache HttpClient for four calls: a GET and a form POST that read a 200 response body as
 * UTF-8 into the caller's StringBuffer, a file download that reports percent progress and retries
 * after 403, and a multipart upload sent through a progress-reporting entity. Each call builds its
 * own HTTP/1.1 params, thread-safe connection manager and client over the scheme registry that the
 * constructor fills, and shuts that manager down before returning. doGet and doPost report every
 * failure, a non-200 status included, as a RuntimeException, while the two file methods report
 * failure by returning false. ProgressListener is the callback both file methods drive.
 */
package com.dorvotra.powerapp.service.utils;

import app.net.ProgressEntity;
import app.ui.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * 此类封装了发送HTTP请求的代码
 */
@SuppressWarnings("deprecation")
public class NetClient {
    /**
     * Scheme registry shared by every connection manager this instance creates; the constructor
     * adds https, and each request method passes the registry to its own new manager.
     */
    public SchemeRegistry schReg = new SchemeRegistry();

    /**
     * Registers https on port 443 with the library's default SSL socket factory. Any exception is
     * swallowed, and in that case the registry is left without the https scheme.
     */
    public NetClient() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null stream and password initializes an empty key store, which KeyStore
            // requires before the store can be used.
            trustStore.load(null, null);
            new TrustingSSLSocketFactory(trustStore, sslContext);
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));
        } catch (Exception e) {

        }
    }

    /**
     * 
     * @param url
     *            发送GET请求的URL地址
     * @param headers
     *            请求头
     * @param timeout
     *            请求发送的超时时间
     * @param buffer
     *            请求结果的存放地方,将请求结果的内容直接写入buffer
     * @return 请求完成后的HTTP状态码，非200时抛出异常。
     */
    public int doGet(String url, Map<String, String> headers, int timeout,
            StringBuffer buffer) {
        // headers must not be null, since its keySet is iterated; a null map fails inside the try
        // and reaches the caller as the wrapping RuntimeException.
        HttpGet get = new HttpGet(url);
        Logger2.debug("debug", "debug: \u8c03\u7528goGet, URL: " + url);
        ClientConnectionManager ccm = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            // Lets the client send "Expect: 100-continue" for requests that have a body.
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            ccm = new ThreadSafeClientConnManager(
                    httpParams, schReg);
            HttpClient httpclient = new DefaultHttpClient(ccm, httpParams);
            for (String header : headers.keySet()) {
                get.addHeader(header, headers.get(header));
            }
            // Sets the socket read timeout in milliseconds on the client's params; no connect
            // timeout is set here.
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeout);
            HttpResponse hr = httpclient.execute(get);
            int status = hr.getStatusLine().getStatusCode();
            // Only a 200 response is read; any other status throws, and the catch below wraps that
            // exception again, so the caller sees a RuntimeException whose cause holds the status.
            if (hr.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = hr.getEntity();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] tmp = new byte[2048];
                InputStream is = entity.getContent();
                // Reads 2048-byte chunks until read returns -1 at end of stream; all bytes are
                // collected before decoding so a UTF-8 character split across two chunks is
                // decoded whole.
                int len = is.read(tmp, 0, tmp.length);
                while (len > 0) {
                    bos.write(tmp, 0, len);
                    len = is.read(tmp, 0, tmp.length);
                }
                byte[] resultByte = bos.toByteArray();
                String result = new String(resultByte, 0, resultByte.length,
                        "utf-8");
                // Appends rather than replaces, so a reused buffer keeps its earlier content in
                // front of this result.
                buffer.append(result);
                Logger2.debug("debug", "debug: doGet\u8bf7\u6c42\u6210\u529f\uff0c\u8bfb\u53d6\u8fd4\u56de\u6570\u636e\uff1a" + buffer.toString());
            } else {
                throw new RuntimeException("\u5411\u670d\u52a1\u5668\u53d1\u8d77doGet\u8bf7\u6c42\u5931\u8d25\uff0curl:" + url
                        + ", \u8fd4\u56de\uff1a" + hr.getStatusLine().getStatusCode());
            }
            // Reached only for status 200, so a returned value is always 200.
            return status;
        } catch (Exception e) {
            throw new RuntimeException("\u8c03\u7528Http\u8bf7\u6c42\u65f6\u53d1\u751f\u5f02\u5e38, url:" + url + ", msg: "
                    + e.getMessage(), e);
        } finally {
            // The manager is created per call, so shutting it down closes this call's connections;
            // nothing is pooled between calls.
            if (ccm != null) {
                ccm.shutdown();
            }
        }
    }

    /**
     * @param url
     *            发送POST请求的URL地址
     * @param headers
     *            请求头
     * @param params
     *            表单参数
     * @param timeout
     *            请求发送的超时时间
     * @param buffer
     *            请求结果的存放地方,将请求结果的内容直接写入buffer
     * @return 请求完成后的HTTP状态码，非200时抛出异常。
     */
    public int doPost(String url, Map<String, String> headers,
            Map<String, String> params, int timeout, StringBuffer buffer) {
        // Same flow as doGet with a form body; headers and params must both be non-null, and the
        // body is not written to the debug log here.
        HttpPost post = new HttpPost(url);
        ClientConnectionManager ccm = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            ccm = new ThreadSafeClientConnManager(
                    httpParams, schReg);
            HttpClient httpclient = new DefaultHttpClient(ccm, httpParams);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeout);
            for (String header : headers.keySet()) {
                post.addHeader(header, headers.get(header));
            }
            // Form fields are sent as UTF-8 application/x-www-form-urlencoded in the map's
            // iteration order; for example a=1 and b="x y" become a=1&b=x+y.
            List<NameValuePair> nvpres = new ArrayList<NameValuePair>();
            for (String name : params.keySet()) {
                nvpres.add(new BasicNameValuePair(name, params.get(name)));
            }
            post.setEntity(new UrlEncodedFormEntity(nvpres, "UTF-8"));
            HttpResponse hr = httpclient.execute(post);
            int status = hr.getStatusLine().getStatusCode();
            if (hr.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = hr.getEntity();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] tmp = new byte[2048];
                InputStream is = entity.getContent();
                int len = is.read(tmp, 0, tmp.length);
                while (len > 0) {
                    bos.write(tmp, 0, len);
                    len = is.read(tmp, 0, tmp.length);
                }
                byte[] resultByte = bos.toByteArray();
                String result = new String(resultByte, 0, resultByte.length,
                        "utf-8");
                buffer.append(result);
            } else {
                throw new RuntimeException("\u5411\u670d\u52a1\u5668\u53d1\u8d77doPost\u8bf7\u6c42\u5931\u8d25\uff0curl:" + url
                        + ", \u8fd4\u56de\uff1a" + hr.getStatusLine().getStatusCode());
            }
            return status;
        } catch (Exception e) {
            throw new RuntimeException("\u8c03\u7528Http\u8bf7\u6c42\u65f6\u53d1\u751f\u5f02\u5e38, url:" + url + ", msg: "
                    + e.getMessage(), e);
        } finally {
            if (ccm != null) {
                ccm.shutdown();
            }
        }
    }

    /**
     * Downloads url into localFile and returns true only when the whole body was written; listener
     * must be non-null on the 200 path. The loop repeats only after a 403, waiting 3 seconds each
     * time with no retry limit; every other outcome returns.
     */
    public boolean downloadFile(String url, String localFile,
            ProgressListener listener) {
        while (true) {
            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            // A fresh manager per attempt; the finally block shuts it down at the end of every
            // iteration, whether the attempt returns or goes on to retry.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    httpParams, schReg);
            HttpClient httpclient = new DefaultHttpClient(ccm, httpParams);
            HttpGet get = new HttpGet(url);
            FileOutputStream fos = null;
            try {
                // Fixed 30-second socket read timeout for every attempt.
                HttpConnectionParams.setSoTimeout(httpclient.getParams(), 30000);
                HttpResponse hr = httpclient.execute(get);
                InputStream inStream = hr.getEntity().getContent();
                if (hr.getStatusLine().getStatusCode() == 200) {
                    File file = new File(localFile);
                    // Opening the stream creates or truncates localFile, so an existing file is
                    // overwritten.
                    fos = new FileOutputStream(file);
                    byte[] tmp = new byte[2048];
                    long totalLen = hr.getEntity().getContentLength();
                    long currentLen = 0;
                    // Reads at most 2047 bytes per call, one less than the buffer holds.
                    int len = inStream.read(tmp, 0, tmp.length - 1);
                    while (len > 0) {
                        fos.write(tmp, 0, len);
                        // 报告进度
                        currentLen += len;
                        // Content length is -1 when the server does not send it; progress is then
                        // reported as 0 for every chunk.
                        if (totalLen > 0) {
                            // Multiplies before dividing, in long arithmetic: 1024 of 4096 bytes
                            // gives 102400 / 4096 = 25, whereas dividing first would give 0.
                            int percent = (int) (currentLen * 100 / totalLen);
                            listener.onProgress(percent);
                        } else {
                            listener.onProgress(0);
                        }
                        // Cancellation is checked after each written chunk; the partly written
                        // file stays on disk and false is returned.
                        if (listener.isCancelled()) {
                            fos.close();
                            return false;
                        }
                        len = inStream.read(tmp, 0, tmp.length - 1);
                    }
                    fos.flush();
                    fos.close();
                    // The written size must equal the declared length; when the length is unknown
                    // (-1) this never holds, so such downloads return false.
                    if (file.length() != hr.getEntity().getContentLength()) {
                        return false;// 下载失败
                    }
                    // 100 is reported only after the size check passes.
                    listener.onProgress(100);
                    return true;
                } else if (hr.getStatusLine().getStatusCode() == 403) {
                    // 返回403时等待3秒后重试
                    Thread.sleep(TimeUnit.SECONDS.toMillis(3));
                } else {
                    return false; // non 200 response
                }
            } catch (Exception e) {
                // Any exception, including an interrupted retry wait, ends the download with
                // false.
                return false;
            } finally {
                ccm.shutdown();
                // Closes the stream again on every exit; FileOutputStream.close has no effect on a
                // stream already closed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 提供本地文件上传到服务器的功能
     * 
     * @param uploadUrl
     *            上传文件时 请求上传操作的URL地址
     * @param localFile
     *            要上传的本地文件路径
     * @param headerParams
     *            可选的请求头参数
     * @param formParams
     *            可选的表单提交数据
     * @param timeout
     *            超时时间，单位：毫秒
     * @param result
     *            服务器响应的结果
     * @param listener
     *            进度监听器
     * @return 是否上传成功。true成功，false失败。
     */
    public boolean uploadFile(String uploadUrl, String localFile,
            Map<String, String> headerParams, Map<String, String> formParams,
            int timeout, StringBuffer result, ProgressListener listener) {
        // Builds the client outside the try, so exceptions from building the request body are not
        // caught here and reach the caller.
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams,
                schReg);
        HttpClient httpClient = new DefaultHttpClient(ccm, httpParams);
        HttpPost post = new HttpPost(uploadUrl);
        if (headerParams != null) {
            for (String header : headerParams.keySet()) {
                post.addHeader(header, headerParams.get(header));
            }
        }

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Browser-compatible mode writes part headers the way browsers send file forms.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setCharset(Charset.forName(HTTP.UTF_8));
        File file = new File(localFile);
        // The file is sent in the part named "uploadFile"; formParams, if given, follow as UTF-8
        // text parts.
        builder.addPart("uploadFile", new FileBody(file));
        // 组织其它表单数据
        if (formParams != null) {
            for (String key : formParams.keySet()) {
                builder.addTextBody(key, formParams.get(key));
            }
        }
        HttpEntity httpEntity = builder.build();
        // The request is sent through a ProgressEntity that receives the listener and the
        // multipart body's content length, rather than through the multipart entity itself.
        ProgressEntity requestProgressEntity = new ProgressEntity(httpEntity);
        requestProgressEntity.setListener(listener);
        requestProgressEntity.setTotalLength(httpEntity.getContentLength());

        post.setEntity(requestProgressEntity);
        try {
            HttpResponse hr = httpClient.execute(post);
            // A non-200 status returns false without reading the body; the finally block still
            // shuts the manager down.
            if (hr.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            HttpEntity entity = hr.getEntity();
            // buffer 是从服务器读到的返回数据
            byte[] buffer = new byte[2048];
            InputStream is = entity.getContent();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = is.read(buffer, 0, buffer.length - 1);
            while (len > 0) {
                bos.write(buffer, 0, len);
                len = is.read(buffer, 0, buffer.length - 1);
            }
            // Bytes are decoded as UTF-8 only after the whole body is collected, then appended to
            // result.
            result.append(new String(bos.toByteArray(), "utf-8"));
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        } finally {
            // This is the same manager created above, reached through the client.
            if (httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        // True only after the response body has been read and appended.
        return true;
    }

    /**
     * Callback for the two file methods; downloadFile calls onProgress after each chunk and then
     * polls isCancelled.
     */
    public abstract static class ProgressListener {
        /**
         * 报告进度百分比
         * 
         * @param progress
         *            0-100
         */
        public abstract void onProgress(int progress);

        /**
         * Only downloadFile consults this; a true value stops it after the current chunk.
         */
        public abstract boolean isCancelled();
    }

    /**
     * Library SSL socket factory built on the given trust store, whose two socket methods create
     * sockets with the stored SSLContext's factory instead of the parent's.
     */
    class TrustingSSLSocketFactory extends SSLSocketFactory {

        public SSLContext sslContext = null;

        public TrustingSSLSocketFactory(KeyStore truststore, SSLContext ctx)
                throws KeyManagementException, KeyStoreException,
                NoSuchAlgorithmException, java.security.UnrecoverableKeyException {
            super(truststore);
            sslContext = ctx;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        /**
         * Layers a TLS socket over an already connected socket, such as one tunnelled through a
         * proxy; autoClose decides whether closing the TLS socket also closes the underlying one.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port,
                boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }
    }

}
