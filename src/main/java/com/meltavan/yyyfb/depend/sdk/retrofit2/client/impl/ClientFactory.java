package com.meltavan.yyyfb.depend.sdk.retrofit2.client.impl;

import com.meltavan.yyyfb.depend.sdk.retrofit2.HttpConfigManager;
import com.meltavan.yyyfb.depend.sdk.retrofit2.client.IClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients built from HttpConfigManager: String bodies, RxJava 2 Observables. A client is
 * rebuilt when the settings change.
 */
public class ClientFactory {
    private static IClient common, upload;
    private static int commonGeneration = -1, uploadGeneration = -1;

    public static synchronized IClient getCommonClient() {
        HttpConfigManager c = HttpConfigManager.getInstance();
        if (common == null || commonGeneration != c.generation) {
            common = build(c, c.readTimeout);
            commonGeneration = c.generation;
        }
        return common;
    }

    public static synchronized IClient getUploadFileClient() {
        HttpConfigManager c = HttpConfigManager.getInstance();
        if (upload == null || uploadGeneration != c.generation) {
            upload = build(c, Math.max(c.readTimeout, 300000L));
            uploadGeneration = c.generation;
        }
        return upload;
    }

    private static IClient build(HttpConfigManager c, long readTimeout) {
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(c.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(c.writeTimeout, TimeUnit.MILLISECONDS);
        if (c.sslSocketFactory != null && c.x509TrustManager != null) {
            ok.sslSocketFactory(c.sslSocketFactory, c.x509TrustManager);
        }
        if (c.hostnameVerifier != null) {
            ok.hostnameVerifier(c.hostnameVerifier);
        }
        String base = c.baseUrl == null ? "" : c.baseUrl;
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .client(ok.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return new IClient() {
            @Override
            public <T> T create(Class<T> service) {
                return retrofit.create(service);
            }
        };
    }
}
