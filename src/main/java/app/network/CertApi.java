package app.network;

import sdk.model.CertCheckResponse;
import sdk.model.CertInfoResponse;

import okhttp3.RequestBody;

import retrofit2.http.POST;

/**
 * CertApi.java
 */
public interface CertApi {

    /**
     * 设置值
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertCheckResponse>
     */
    @POST("/setValue")
    retrofit2.Call<CertCheckResponse> setValue(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 判断证书是否存在
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertCheckResponse>
     */
    @POST("/isExistCert")
    retrofit2.Call<CertCheckResponse> isExistCert(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Hello握手
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertCheckResponse>
     */
    @POST("/serverHello")
    retrofit2.Call<CertCheckResponse> serverHello(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 认证
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertCheckResponse>
     */
    @POST("/authenticate")
    retrofit2.Call<CertCheckResponse> authenticate(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 服务端认证
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertCheckResponse>
     */
    @POST("/serverAuth")
    retrofit2.Call<CertCheckResponse> serverAuth(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 证书服务接口
     * @param requestBody RequestBody
     * @return retrofit2.Call<Object>
     */
    @POST("/certServiceApi")
    retrofit2.Call<Object> certService(@retrofit2.http.Body RequestBody requestBody);


    /**
     * 移动盾接口
     * @param requestBody RequestBody
     * @return retrofit2.Call<CertInfoResponse>
     */
    @POST("/mobileShieldApi")
    retrofit2.Call<CertInfoResponse> mobileShield(@retrofit2.http.Body RequestBody requestBody);
}
