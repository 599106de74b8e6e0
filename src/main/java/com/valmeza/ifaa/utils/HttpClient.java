/*
 * Sends form posts synchronously with OkHttp, blocking the calling thread, and returns the body
 * text. A non-2xx status, a missing body or an I/O failure is logged and gives null.
 */
package com.valmeza.ifaa.utils;

import android.content.Context;

import com.valmeza.ifaa.IFAAProvider;
import com.valmeza.ifaa.R;
import com.valmeza.ifaa.constants.Common;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import app.log.Logger2;
import ifaa.IFAASdk;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts IFAA messages to the IFAA server. The server address is the setting R.string.ifaa_server_url;
 * a full URL given by a caller keeps only its path, which is resolved against that setting.
 */
public class HttpClient {
    public enum AliPostAction {
        SIMPLE_IFAA_INIT("/ifaa/sInit");

        public final String path;

        AliPostAction(String path) {
            this.path = path;
        }
    }

    public final Common.IFAAProcess process;
    /**
     * Each HttpClient builds its own OkHttp client with a 15 s connect timeout and a 30 s read
     * timeout.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public HttpClient(Common.IFAAProcess process) {
        this.process = process;
    }

    public String post(FormBody body, AliPostAction action) {
        return postTo(body, action.path);
    }

    public String postTo(FormBody body, String url) {
        String target = serverUrl() + URI.create(url).getRawPath();
        Request request = new Request.Builder().url(target).post(body).build();
        // try-with-resources closes the response, and string() reads the whole body before the
        // close happens.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger2.error("ifaa post " + target + " -> " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Logger2.error("ifaa post " + target + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String serverUrl() {
        // The configured SDK's context is used when present; before configuration, the context
        // IFAAProvider captured at startup is used instead.
        Context context = IFAASdk.currentConfig != null ? IFAASdk.currentConfig.getContext() : IFAAProvider.appContext;
        return context.getString(R.string.ifaa_server_url);
    }
}
