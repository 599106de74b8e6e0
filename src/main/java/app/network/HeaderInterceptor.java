package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.sign.player.core.support.AppConfig;

public final class HeaderInterceptor implements Interceptor {
    @p.e.a.d_2
    @Override
    public Response intercept(@p.e.a.d_2 Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        if("00".equals(AppConfig.getValue("appId"))){
            Request request = requestBuilder
                    .header("packageName", AppConfig.getValue("packageName"))
                    .header("Authorization", AppConfig.getValue("token"))
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
            return chain.proceed(request);
        }else{
            Request request = requestBuilder
                    .header("packageName", AppConfig.getValue("packageName") + "_" + AppConfig.getValue("appId"))
                    .header("Authorization", AppConfig.getValue("token"))
                    .method(originalRequest.method(), originalRequest.body())
                    .build();
            return chain.proceed(request);
        }

    }
}
