package app.network;

import sdk.client.core.model.response.CertCheckResponse;
import sdk.client.core.model.response.CertInfoResponse;

import okhttp3.RequestBody;

import r.c.o_2;

/**
 * CertApi.java
 */
public interface CertApi {

    /**
     * 设置值
     * @param requestBody RequestBody
     * @return r.b_2<CertCheckResponse>
     */
    @o_2("/setValue")
    r.b_2<CertCheckResponse> setValue(@r.c.a_2 RequestBody requestBody);

    /**
     * 判断证书是否存在
     * @param requestBody RequestBody
     * @return r.b_2<CertCheckResponse>
     */
    @o_2("/isExistCert")
    r.b_2<CertCheckResponse> isExistCert(@r.c.a_2 RequestBody requestBody);

    /**
     * Hello握手
     * @param requestBody RequestBody
     * @return r.b_2<CertCheckResponse>
     */
    @o_2("/serverHello")
    r.b_2<CertCheckResponse> serverHello(@r.c.a_2 RequestBody requestBody);

    /**
     * 认证
     * @param requestBody RequestBody
     * @return r.b_2<CertCheckResponse>
     */
    @o_2("/authenticate")
    r.b_2<CertCheckResponse> authenticate(@r.c.a_2 RequestBody requestBody);

    /**
     * 服务端认证
     * @param requestBody RequestBody
     * @return r.b_2<CertCheckResponse>
     */
    @o_2("/serverAuth")
    r.b_2<CertCheckResponse> serverAuth(@r.c.a_2 RequestBody requestBody);

    /**
     * 证书服务接口
     * @param requestBody RequestBody
     * @return r.b_2<Object>
     */
    @o_2("/certServiceApi")
    r.b_2<Object> certService(@r.c.a_2 RequestBody requestBody);


    /**
     * 移动盾接口
     * @param requestBody RequestBody
     * @return r.b_2<CertInfoResponse>
     */
    @o_2("/mobileShieldApi")
    r.b_2<CertInfoResponse> mobileShield(@r.c.a_2 RequestBody requestBody);
}
