/*
 * Flat response shape made of string fields, a nested holder for certificate text and an untyped
 * extra field.
 */
package sdk.model;

/**
 * 移动盾接口（/mobileShieldApi）应答
 */
public class CertInfoResponse {
    public String errCode;
    public String msg;
    public String result;
    public String deviceId;
    // 操作类型 0, 2, 4, 5
    public String operation;
    public String userAction;
    public Info info;
    public Object CEb;

    public static class Info {
        public String cert;
    }
}
