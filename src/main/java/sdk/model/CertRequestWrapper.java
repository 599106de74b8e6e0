/*
 * Pairs a certificate request with extra request data in one object, set once at construction.
 */
package sdk.model;

import app.jalnevel.model.CertRequest;
import app.jalnevel.model.RequestExtra;

/**
 * 证书服务接口（/certServiceApi）请求与应答
 */
public class CertRequestWrapper {
    public CertRequest Data;
    public RequestExtra extra;

    public CertRequestWrapper(CertRequest data, RequestExtra extra) {
        this.Data = data;
        this.extra = extra;
    }
}
