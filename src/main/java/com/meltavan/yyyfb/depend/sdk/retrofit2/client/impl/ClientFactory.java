/*
 * Hands out two cached Retrofit-backed IClient instances, a common one and an upload one, which
 * differ only in read timeout. Each is rebuilt when it is missing or when
 * HttpConfigManager.generation no longer matches the generation it was built from. Both getters
 * are synchronized, so callers racing after a settings change share one rebuilt client.
 */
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
    /**
     * -1 never equals a generation counted up from 0, so the first call always builds.
     */
    private static int commonGeneration = -1, uploadGeneration = -1;

    public static synchronized IClient getCommonClient() {
        HttpConfigManager config = HttpConfigManager.getInstance();
        if (common == null || commonGeneration != config.generation) {
            common = build(config, config.readTimeout);
            commonGeneration = config.generation;
        }
        return common;
    }

    public static synchronized IClient getUploadFileClient() {
        HttpConfigManager config = HttpConfigManager.getInstance();
        if (upload == null || uploadGeneration != config.generation) {
            // Upload reads wait at least 300000 ms: a readTimeout of 15000 gives 300000, while
            // 600000 stays 600000.
            upload = build(config, Math.max(config.readTimeout, 300000L));
            uploadGeneration = config.generation;
        }
        return upload;
    }

    private static IClient build(HttpConfigManager config, long readTimeout) {
        OkHttpClient.Builder ok = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS);
        // A custom socket factory is applied only when its trust manager is also set, because
        // OkHttp's sslSocketFactory takes both.
        if (config.sslSocketFactory != null && config.x509TrustManager != null) {
            ok.sslSocketFactory(config.sslSocketFactory, config.x509TrustManager);
        }
        if (config.hostnameVerifier != null) {
            ok.hostnameVerifier(config.hostnameVerifier);
        }
        // Retrofit needs a base URL ending in '/', so a base of .../api becomes .../api/. init
        // must have set a full URL first, because Retrofit rejects one with no scheme and host.
        String base = config.baseUrl == null ? "" : config.baseUrl;
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .client(ok.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // The wrapper exposes only create, so callers never handle the Retrofit instance directly.
        return new IClient() {
            @Override
            public <T> T create(Class<T> service) {
                return retrofit.create(service);
            }
        };
    }
}
