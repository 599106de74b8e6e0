/*
 * Adds packageName and Authorization headers from AppConfig to each outgoing OkHttp request,
 * keeping the original method and body.
 */
package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.common.AppConfig;

public final class HeaderInterceptor implements Interceptor {
    @org.jetbrains.annotations.NotNull
    @Override
    public Response intercept(@org.jetbrains.annotations.NotNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // With appId "00", packageName is sent bare; any other appId is appended to it, e.g. "pkg"
        // and "07" give "pkg_07". header() replaces an existing header of the same name.
        if("00".equals(AppConfig.get("appId"))){
            Request request = requestBuilder
                    .header("packageName", AppConfig.get("packageName"))
                    .header("Authorization", AppConfig.get("token"))
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
            return chain.proceed(request);
        }else{
            Request request = requestBuilder
                    .header("packageName", AppConfig.get("packageName") + "_" + AppConfig.get("appId"))
                    .header("Authorization", AppConfig.get("token"))
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
            return chain.proceed(request);
        }

    }
}
